package com.priberio.lzwc.login.pojo;

/**
 * Answer of the IM server's account APIs: code "0" on success, else a refusal with msg.
 */
public class Result {
    private String code;
    private String msg;

    /**
     * Compare as text: success is the string "0", not a number.
     */
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
