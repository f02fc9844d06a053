/*
 * Writes SDK log lines to Logcat at four levels, all switched by one flag.
 */
package com.priberio.decode.utils.log;

import android.util.Log;

/**
 * SDK 日志输出到 Logcat
 */
public class SdkLog {

    /**
     * Public and mutable; setting it to false silences all four methods at once.
     */
    public static boolean isDebug = true;

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" before logging.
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
