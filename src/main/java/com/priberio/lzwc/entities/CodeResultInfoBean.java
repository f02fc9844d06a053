/*
 * Holds what was read from a scanned code string. The string constructor fills the fields from the
 * query parameters of an http-style link and sets status to "0". Any other input leaves status
 * "-1" and every string field null. Every field can also be set directly through its setter.
 */
package com.priberio.lzwc.entities;

import android.net.Uri;
import android.text.TextUtils;

public class CodeResultInfoBean {
    private String cid;
    private String code;
    private String codeStr;  //扫码原始字符串
    private String mode;   //检测模式： QR 或 QCC
    private String recordId;
    private String status = "-1";  //识别状态：  0：正常  -1：失败
    private String tpid;
    private String vid;
    /**
     * The parsing constructor never sets resultCode, so it stays 0 until setResultCode is called.
     */
    private int resultCode;
    public CodeResultInfoBean() {
    }

    public CodeResultInfoBean(String codeInfo) {
        // Null or empty input returns at once, so the object keeps its defaults.
        if (TextUtils.isEmpty(codeInfo)) return;
        String codeInfoValue = codeInfo.trim();
        // The trimmed text must begin with "http", so "https" links also pass. Other codes are
        // rejected without being parsed.
        if (!codeInfoValue.startsWith("http")) return;
        Uri uri = Uri.parse(codeInfoValue);
        String vid = uri.getQueryParameter("vid");
        String cid = uri.getQueryParameter("cid");
        String tpid = uri.getQueryParameter("tpid");
        String mode = uri.getQueryParameter("codeType");
        String recordId = uri.getQueryParameter("recordId");

        if (!TextUtils.isEmpty(vid)) this.vid = vid;
        if (!TextUtils.isEmpty(cid)) this.cid = cid;
        if (!TextUtils.isEmpty(tpid)) {
            this.tpid = tpid;
            // tpid is also copied into code, so getCode and getTpid return the same value unless
            // one of them is set later.
            this.code = tpid;
        }
        if (!TextUtils.isEmpty(mode)) {
            // A codeType of "0" maps to QR and "1" maps to QCC. Any other value leaves mode null.
            if (mode.equals("0")) this.mode = "QR";
            else if (mode.equals("1")) this.mode = "QCC";
        }
        if (!TextUtils.isEmpty(recordId)) {
            this.recordId = recordId;
        }

        // Success does not need any parameter to be present: a link that begins with http but
        // carries none still gets codeStr and status "0". For example, a link with
        // tpid=ab&codeType=1 gives tpid and code "ab", mode "QCC" and status "0".
        this.codeStr = codeInfoValue;
        this.status = "0";
    }

    public String getCid() {
        return cid;
    }

    public String getCode() {
        return code;
    }

    public String getCodeStr() {
        return codeStr;
    }

    public String getMode() {
        return mode;
    }

    public String getRecordId() {
        return recordId;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getStatus() {
        return status;
    }

    public String getTpid() {
        return tpid;
    }

    public String getVid() {
        return vid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodeStr(String codeStr) {
        this.codeStr = codeStr;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setTpid(String tpid) {
        this.tpid = tpid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }
}
