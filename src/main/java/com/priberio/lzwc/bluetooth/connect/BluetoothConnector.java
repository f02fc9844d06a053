package com.priberio.lzwc.bluetooth.connect;

import android.app.Activity;
import android.content.Context;

import com.priberio.lzwc.bluetooth.manager.BLReceiveDataManage;

/**
 * The newer version's name for BLReceiveDataManage: register(listener) while a screen shows, to
 * get the Bluetooth link's events; unregister() after.
 */
public class BluetoothConnector extends BLReceiveDataManage {

    /**
     * Adds nothing of its own; all behaviour comes from BLReceiveDataManage, so changes belong
     * there.
     */
    public BluetoothConnector(Context context, Activity activity) {
        super(context, activity);
    }
}
