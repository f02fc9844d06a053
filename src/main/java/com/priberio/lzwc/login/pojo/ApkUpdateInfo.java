/*
 * Serializable holder for an app update check: status and error text, download URL, save name,
 * version, update flag, release date and notes.
 */
package com.priberio.lzwc.login.pojo;

import java.io.Serializable;

public class ApkUpdateInfo implements Serializable {

    public String code = "";
    public String updateErorrMsg = null;

    // 服务端返回的远程apk下载地址
    public String apkUrl = null;
    // 要存储的本地文件名称
    public String saveName = null;
    // 版本号
    public String serverVersion = null;
    //是否需要更新
    public boolean isUpdate = false;

    //版本发布日期
    public String date = null;
    //版本信息
    public String content = null;
}
