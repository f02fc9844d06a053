package com.priberio.lzwc.bluetooth.brocastreceiver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.priberio.lib.utils.bluetooth.BluetoothUtil;
import com.priberio.lzwc.bluetooth.manager.BLReceiveCallback;

import java.nio.charset.StandardCharsets;

/**
 * Turns the Bluetooth link's broadcasts ("com.priberio.bluetooth.le.*", sent by BlueToothManage,
 * and the adapter's state) into the calls of a screen's BLReceiveCallback: a lost or failed link
 * gives onFailed(address), Bluetooth turned off gives onError(3), each reply of the device gives
 * onDataReceived(its text).
 */
public class BLBroadcastReceiver extends BroadcastReceiver {
    /**
     * These action names are shared with BlueToothManage, which sends them only to this app's
     * package.
     */
    public static final String ACTION_GATT_CONNECTED = "com.priberio.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.priberio.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_DATA_AVAILABLE = "com.priberio.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String GATT_STATUS_133 = "com.priberio.bluetooth.le.GATT_STATUS_133";
    public static final String ACTION_GATT_DROPPED = "com.priberio.bluetooth.le.ACTION_GATT_DROPPED";
    public static final String ACTION_GATT_DEVICE_ERROR = "com.priberio.bluetooth.le.action_gatt_device_error";
    /** the reply's bytes, with ACTION_DATA_AVAILABLE */
    public static final String EXTRA_DATA = "com.priberio.bluetooth.le.EXTRA_DATA";
    /** the device's address, with the link's other actions */
    public static final String EXTRA_ADDRESS = "com.priberio.bluetooth.le.EXTRA_ADDRESS";

    /** the screen the events are for */
    private final Activity activity;
    private final BLReceiveCallback callback;

    public BLBroadcastReceiver(Activity activity, BLReceiveCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Events are dropped once the screen is finishing, so no callback reaches a closing
        // screen.
        if (action == null || activity.isFinishing()) {
            return;
        }
        switch (action) {
            case ACTION_GATT_DISCONNECTED:
            case ACTION_GATT_DROPPED:
            case GATT_STATUS_133:
            case ACTION_GATT_DEVICE_ERROR:
                // Every way the link can end maps to onFailed; when the address extra is absent,
                // it is null.
                callback.onFailed(intent.getStringExtra(EXTRA_ADDRESS));
                break;
            case ACTION_DATA_AVAILABLE:
                byte[] data = intent.getByteArrayExtra(EXTRA_DATA);
                // A data broadcast without the extra is ignored; the bytes are decoded as UTF-8
                // and line ends are removed.
                if (data != null) {
                    callback.onDataReceived(BluetoothUtil.removeEnterChar(new String(data, StandardCharsets.UTF_8)));
                }
                break;
            case BluetoothAdapter.ACTION_STATE_CHANGED:
                // The default 0 matches no adapter state, so a missing extra never counts as off.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0) == BluetoothAdapter.STATE_OFF) {
                    // 3 is the code the screens read as Bluetooth turned off.
                    callback.onError(3);
                }
                break;
            default:
                break;
        }
    }
}
