/*
 * Keeps one app-wide Toast in a shared instance. Each message cancels the one still showing, then
 * shows itself for the short duration on the application context.
 */
package com.priberio.lzwc.common.util;

import android.widget.Toast;

import com.priberio.lzwc.App;

/**
 * 全局 Toast：同一时间只显示一个，新的提示替换旧的
 */
public class MyToastUtil {

    private static final MyToastUtil instance = new MyToastUtil();

    private Toast toast;

    public static MyToastUtil getInstance() {
        return instance;
    }

    public void show(String msg) {
        showToast(msg);
    }

    public void showWarning(String msg) {
        showToast(msg);
    }

    public void showToast(String msg) {
        // Cancelling first keeps messages from queuing behind each other.
        cancel();
        toast = Toast.makeText(App.getInstance(), msg, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * 取消正在显示的提示
     */
    public void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
