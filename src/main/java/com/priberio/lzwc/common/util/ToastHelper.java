/*
 * Shared instance that shows toasts on the application context, long for errors and short
 * otherwise, without cancelling earlier ones.
 */
package com.priberio.lzwc.common.util;

import android.widget.Toast;

import com.priberio.lzwc.App;

/**
 * 全局 Toast，错误提示显示较长时间
 */
public class ToastHelper {

    private static final ToastHelper instance = new ToastHelper();

    public static ToastHelper getInstance() {
        return instance;
    }

    public void show(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public void showError(String msg) {
        Toast.makeText(App.getInstance(), msg, Toast.LENGTH_LONG).show();
    }
}
