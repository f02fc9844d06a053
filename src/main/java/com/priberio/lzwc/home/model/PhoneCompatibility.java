/*
 * Bean of two flags, both false until set, so a fresh instance reads as incompatible with no
 * network error.
 */
package com.priberio.lzwc.home.model;

/**
 * 手机兼容性检查结果
 */
public class PhoneCompatibility {
    //是否在兼容列表中
    private boolean isCompatibility;
    //检查时网络出错
    private boolean isNetError;

    public boolean isCompatibility() {
        return isCompatibility;
    }

    public void setCompatibility(boolean compatibility) {
        isCompatibility = compatibility;
    }

    public boolean isNetError() {
        return isNetError;
    }

    public void setNetError(boolean netError) {
        isNetError = netError;
    }
}
