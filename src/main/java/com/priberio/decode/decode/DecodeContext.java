package com.priberio.decode.decode;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * The screen the older SDK (PriberioScanManage.startScan) currently decodes for; held weakly so a
 * closed screen is not kept.
 */
public class DecodeContext {

    private static final DecodeContext instance = new DecodeContext();

    /**
     * Starts as an empty reference, so reading it before setActivity gives null instead of
     * failing.
     */
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static DecodeContext getInstance() {
        return instance;
    }

    /**
     * Replaces the held screen. The previous one is no longer referenced from here.
     */
    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
