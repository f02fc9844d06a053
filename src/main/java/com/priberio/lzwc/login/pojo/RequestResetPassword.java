/*
 * Holds the user name and the old and new passwords, all null until set, with plain getters and
 * setters. Nothing is hashed here, so the passwords must already be MD5 hex when they are set.
 */
package com.priberio.lzwc.login.pojo;

/**
 * Body of the update and reset password requests (passwords as MD5 hex).
 */
public class RequestResetPassword {
    private String username;
    private String oldpassword;
    private String newpassword;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getOldpassword() {
        return oldpassword;
    }

    public void setOldpassword(String oldpassword) {
        this.oldpassword = oldpassword;
    }

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }
}
