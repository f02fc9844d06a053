/*
 * Runs onNoDoubleClick at most once per 1000 ms for the same view id, using wall-clock time; a
 * click on a different id passes at once and restarts the window.
 */
package com.priberio.lib.ui.listener;

import android.view.View;

import com.priberio.decode.annotation.NotProguard;

import java.util.Calendar;

/**
 * 防止同一视图在短时间内被重复点击
 */
@NotProguard
public abstract class PerfectClickListener implements View.OnClickListener {

    public static final int MIN_CLICK_DELAY_TIME = 1000;
    private long lastClickTime = 0;
    private int id = -1;

    @Override
    public void onClick(View v) {
        long currentTime = Calendar.getInstance().getTimeInMillis();
        int viewId = v.getId();
        if (id != viewId) {
            id = viewId;
            lastClickTime = currentTime;
            onNoDoubleClick(v);
            return;
        }
        // Strictly greater, so a click exactly 1000 ms after the last accepted one is dropped;
        // dropped clicks leave lastClickTime unchanged.
        if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
