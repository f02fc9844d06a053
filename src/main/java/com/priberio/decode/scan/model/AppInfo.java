/*
 * Holds application identity values in a plain bean. userName, sunkey and packagename start as
 * empty strings, so reading them before a setter gives "" rather than null, while lang starts as
 * null.
 */
package com.priberio.decode.scan.model;

/**
 * 描述： 应用信息
 */
public class AppInfo {
    /**
     * 登录用户名
     */
    private String userName = "";
    /**
     * 网络分发码
     */
    private String sunkey = "";
    /**
     * 包名
     */
    private String packagename = "";
    /**
     * 程序语言
     */
    private String lang;


    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSunkey() {
        return sunkey;
    }

    public void setSunkey(String sunkey) {
        this.sunkey = sunkey;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
