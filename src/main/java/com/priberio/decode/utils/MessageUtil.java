/*
 * Shows scan results and errors as toasts on the given context.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 扫码结果和错误提示
 */
public class MessageUtil {

    public static void showResult(Context context, String result) {
        // A null or empty result is replaced by a fixed prompt text and shown for the long
        // duration.
        Toast.makeText(context, result == null || result.length() == 0 ? "未识别到内容" : result, Toast.LENGTH_LONG).show();
    }

    public static void showError(Context context, String error) {
        // The error text is shown as given, for the short duration.
        Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
    }
}
