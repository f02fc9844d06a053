/*
 * Resolves a color resource and paints it on the status bar of an activity's or dialog's window,
 * through one shared window setup.
 */
package com.priberio.lzwc.utils;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.content.ContextCompat;

/**
 * 状态栏着色；颜色参数均为颜色资源 id
 */
public class StatusBarUtil {

    public static void setStatusBarColor(Activity activity, int colorResId) {
        setWindowStatusBarColor(activity.getWindow(), ContextCompat.getColor(activity, colorResId));
    }

    public static void setColor(Activity activity, int colorResId) {
        setStatusBarColor(activity, colorResId);
    }

    public static void setStatusBarColor(Dialog dialog, int colorResId) {
        Window window = dialog.getWindow();
        // A dialog without a window is left as is.
        if (window != null) {
            setWindowStatusBarColor(window, ContextCompat.getColor(dialog.getContext(), colorResId));
        }
    }

    private static void setWindowStatusBarColor(Window window, int color) {
        // Android applies setStatusBarColor only when translucent status is off and the window
        // draws system bar backgrounds.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }
}
