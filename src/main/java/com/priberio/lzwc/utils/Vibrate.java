/*
 * Gives a single 60 ms vibration through the Vibrator service of the Context passed in.
 */
package com.priberio.lzwc.utils;

import android.content.Context;
import android.os.Vibrator;

public class Vibrate {
    private Context context;

    public Vibrate(Context context) {
        this.context = context;
    }

    /**
     * 震动：VIBRATOR_SERVICE 需要权限
     * android.permission.VIBRATE
     */
    public void vibrate() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(60);
    }
}
