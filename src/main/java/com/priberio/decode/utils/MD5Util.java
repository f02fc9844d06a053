/*
 * Hashes a string with MD5 and returns the digest as 32 lowercase hex characters.
 */
package com.priberio.decode.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {
    public static String md5(String rawStr) {
        try {
            //创建一个提供信息摘要算法的对象，初始化为md5算法对象
            MessageDigest md = MessageDigest.getInstance("MD5");

            // 计算后获得字节数组
            byte[] bytes = md.digest(rawStr.getBytes());

            // 把数组每一字节换成16进制连成md5字符串
            BigInteger bi = new BigInteger(1, bytes);
            StringBuilder s = new StringBuilder(bi.toString(16));
            // BigInteger drops leading zeros, e.g. a digest starting with byte 0x0A gives 31
            // digits, so zeros are prepended until there are 32.
            while (s.length() < 32) {
                s.insert(0, "0");
            }
            return s.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this only rethrows unchecked and spares
            // callers a checked exception.
            throw new RuntimeException(e);
        }
    }
}
