/*
 * Turns a string into one-line Base64 of its UTF-8 bytes, through an instance method.
 */
package com.priberio.lzwc.common.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 编码工具
 */
public class EncryptUtil {

    /**
     * UTF-8 字节的 Base64 编码（无换行）
     */
    public String encodeBase64(String src) {
        return Base64.encodeToString(src.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }
}
