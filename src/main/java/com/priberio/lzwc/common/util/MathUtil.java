/*
 * Makes random numeric codes of a given digit count from one shared Random.
 */
package com.priberio.lzwc.common.util;

import java.util.Random;

/**
 * 验证码生成
 */
public class MathUtil {

    private static final Random random = new Random();

    /**
     * length 位数字（首位不为 0）
     */
    public static long getRandomNumber(int length) {
        long min = (long) Math.pow(10, length - 1);
        // For length 4, min is 1000 and the added part is below 9000, which gives 1000 to 9999, so
        // the first digit is never 0.
        return min + (long) (random.nextDouble() * (min * 9));
    }

    /**
     * length 位数字字符串（可以 0 开头）
     */
    public static String getRandomCode(int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(random.nextInt(10));
        }
        return code.toString();
    }
}
