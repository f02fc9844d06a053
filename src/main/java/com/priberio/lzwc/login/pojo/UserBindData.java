package com.priberio.lzwc.login.pojo;

/**
 * Answer of the UUID bind check and bind: code "0" when the UUID is bound, with the bound user's name.
 */
public class UserBindData {
    private String code;
    private String msg;
    private String username;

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

    public String getUsername() {
        // LoginActivity compares this with the logged-in name: a code "0" for another user still
        // leads to a bind.
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
}
