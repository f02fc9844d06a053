package com.priberio.lib.utils.bluetooth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.priberio.decode.authorization.SDKManager;

/**
 * Toasts without a context at hand (e.g. from Bluetooth callbacks): init() takes the application
 * context the SDK was initialized with; toasts are shown on the main thread.
 */
public class ToastUtil {

    /**
     * Null until init() is called; every toast asked for before that is dropped without notice.
     */
    private static Context sContext;
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void init() {
        sContext = SDKManager.getInstance().getContext();
    }

    public static void showShort(String msg) {
        showShort(msg, -1);
    }

    /**
     * @param gravity a Gravity value, or -1 for the default position
     */
    public static void showShort(final String msg, final int gravity) {
        if (sContext == null) {
            return;
        }
        // Posted to the main looper, so callers on any thread can use it; the toast appears after
        // the caller returns.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(sContext, msg, Toast.LENGTH_SHORT);
                if (gravity != -1) {
                    toast.setGravity(gravity, 0, 0);
                }
                toast.show();
            }
        });
    }
}
