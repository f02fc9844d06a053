/*
 * Shows a short or long toast, or a short one centred on screen, from the given context; calls run
 * on the caller's thread, which therefore needs a Looper.
 */
package com.priberio.lib.utils.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Toast 工具
 */
public class ToastUtil {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static void showCenter(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}
