/*
 * Holds one shared user name, starting as an empty string.
 */
package com.priberio.decode.data.info;

/**
 * 当前用户
 */
public class UserInfo {
    public static String userName = "";
}
