/*
 * Holds one user name per instance, null until setUserName is called.
 */
package com.priberio.decode.scan.addition.user;

/**
 * 扫码用户信息
 */
public class UserInfo {

    private String userName;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
