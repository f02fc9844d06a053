/*
 * Formats dates with one of six patterns chosen by index, building a fresh US-locale
 * SimpleDateFormat on each call.
 */
package com.priberio.lzwc.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期格式化
 */
public class DateUtil {

    private static final String[] PATTERNS = {
            "yyyy-MM-dd HH:mm:ss",
            "yyyy-MM-dd",
            "HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss",
            "yyyyMMdd",
            "yyyyMMddHHmmss",
    };

    /**
     * 按 PATTERNS[type] 格式化，如 type 5 为 "yyyyMMddHHmmss"
     */
    public static String format(Date date, int type) {
        // A type outside 0 to 5 throws ArrayIndexOutOfBoundsException.
        return new SimpleDateFormat(PATTERNS[type], Locale.US).format(date);
    }
}
