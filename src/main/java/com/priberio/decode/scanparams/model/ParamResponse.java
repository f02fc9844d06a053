/*
 * Maps the scan parameters reply as text values, with no parsing done here.
 */
package com.priberio.decode.scanparams.model;

/**
 * 扫描参数返回 (scan/params); data is the JSON text of a Data
 */
public class ParamResponse {
    private String resultCode;
    private String message;
    /**
     * A JSON string, not an object, so the caller must parse it a second time to get the
     * parameters.
     */
    private String data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
