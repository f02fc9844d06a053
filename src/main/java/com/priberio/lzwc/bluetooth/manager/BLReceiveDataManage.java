/*
 * Forwards Bluetooth connection, data and adapter-state broadcasts to a BLReceiveCallback through
 * a BLBroadcastReceiver. register builds the receiver and adds it to the context, and unregister
 * removes it, so register must run first. The filter mixes app-defined action strings with two
 * system actions.
 */
package com.priberio.lzwc.bluetooth.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.IntentFilter;

import com.priberio.lzwc.bluetooth.brocastreceiver.BLBroadcastReceiver;

public class BLReceiveDataManage {

    private BLBroadcastReceiver receiver;
    private Context context;
    private Activity activity;

    public BLReceiveDataManage(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    /**
     * Each call builds a new receiver and overwrites the field, so unregister only removes the
     * receiver from the latest call.
     */
    public void register(BLReceiveCallback callback) {
        receiver = new BLBroadcastReceiver(activity, callback);
        context.registerReceiver(receiver, createFilter());
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    private IntentFilter createFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.priberio.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.priberio.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("com.priberio.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.priberio.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction("com.priberio.bluetooth.le.GATT_STATUS_133");
        filter.addAction(BluetoothDevice.ACTION_UUID);
        filter.addAction("com.priberio.bluetooth.le.ACTION_GATT_DROPPED");
        filter.addAction("com.priberio.bluetooth.le.action_gatt_device_error");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // For ordered broadcasts, higher priority receivers get the broadcast earlier.
        filter.setPriority(1000);
        return filter;
    }
}
