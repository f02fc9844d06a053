/*
 * Passes messages to the four Logcat levels through one switch: while isDebug is true each call
 * goes straight to android.util.Log, and when false every call is dropped.
 */
package com.priberio.lib.utils.log;

import android.util.Log;

/**
 * 日志工具：统一输出到 Logcat
 */
public class LogUtil {

    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before it reaches Log.
        if (isDebug) Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        if (isDebug) Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        if (isDebug) Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (isDebug) Log.e(tag, String.valueOf(msg));
    }
}
