/*
 * Mutable bean of three fields set through setters. LoginActivity fills the login flag and the
 * user name after a successful XMPP login, and it leaves the third-party flag at its default of
 * false.
 */
package com.priberio.lzwc.home.model;

/**
 * 登录状态，粘性事件 "key_login_user_info" 的内容
 */
public class LoginInfo {
    private boolean isLogin;
    private String userName;
    //是否第三方账号登录
    private boolean isThirdpartyLogin;

    public boolean isLogin() {
        return isLogin;
    }

    public void setLogin(boolean login) {
        isLogin = login;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isThirdpartyLogin() {
        return isThirdpartyLogin;
    }

    public void setThirdpartyLogin(boolean thirdpartyLogin) {
        isThirdpartyLogin = thirdpartyLogin;
    }
}
