/*
 * Holds what is known about a scanned code, and the one-argument constructor fills it by parsing a
 * link's query parameters. The result code, and every field the link does not supply, stays at its
 * default until a setter changes it.
 */
package com.priberio.lzwc.wed.model;

import android.net.Uri;
import android.text.TextUtils;

public class CodeResultInfoBean {

    // status
    // 0 已从链接解析
    // -1 未解析
    private String status = "-1";

    //厂商产品编码，取自链接参数 vid
    private String vid;
    //客户编码，取自链接参数 cid
    private String cid;
    //二维码本身的信息
    private String codeStr;
    // 扫码的方式
    private String mode;  // QR 或 QCC

    //结果码
    private int resultCode;
    //扫描结果
    private String code; //与 tpid 相同
    /**
     * Only the constructor keeps code and tpid in step; setTpid and setCode each change just one
     * of them.
     */
    private String tpid; //第三方码

    //构造函数
    public CodeResultInfoBean() {
    }

    /**
     * Input that is empty, or that after trimming does not start with http (which also matches
     * https), leaves status at -1 and every field null. Otherwise status becomes 0 even when no
     * parameter is present. A query of vid=12&tpid=AB&codeType=1 gives vid 12, tpid and code AB,
     * mode QCC and cid null.
     */
    public CodeResultInfoBean(String result) {
        if (!TextUtils.isEmpty(result)) {
            String link = result.trim();
            if (!link.startsWith("http")) {
                return;
            }
            Uri uri = Uri.parse(link);
            String vidParam = uri.getQueryParameter("vid");
            String cidParam = uri.getQueryParameter("cid");
            String tpidParam = uri.getQueryParameter("tpid");
            String type = uri.getQueryParameter("codeType");

            if (!TextUtils.isEmpty(vidParam)) {
                this.vid = vidParam;
            }
            if (!TextUtils.isEmpty(cidParam)) {
                this.cid = cidParam;
            }
            if (!TextUtils.isEmpty(tpidParam)) {
                this.tpid = tpidParam;
                this.code= tpidParam;
            }
            if (!TextUtils.isEmpty(type)) {
                // Only 0 and 1 set a mode; any other codeType leaves it null.
                if (type.equals("0")) {
                    this.mode = "QR";
                } else if (type.equals("1")) {
                    this.mode = "QCC";
                }
            }
            this.codeStr = link;
            this.status = "0";
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getTpid() {
        return tpid;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public void setCodeStr(String codeStr) {
        this.codeStr = codeStr;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
