/*
 * Digit strings of a given length, possibly led by zero, taken from MathUtil.
 */
package com.priberio.lzwc.common.util;

/**
 * 随机数字
 */
public class RandomUtils {

    /**
     * length 位数字字符串
     */
    public static String randomNumber(int length) {
        return MathUtil.getRandomCode(length);
    }
}
