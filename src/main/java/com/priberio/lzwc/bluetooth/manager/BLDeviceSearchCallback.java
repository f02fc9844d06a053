/*
 * Listener for scan hits, with signal strength and raw record, and for scan errors.
 */
package com.priberio.lzwc.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

public interface BLDeviceSearchCallback {

    void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord);

    void onSearchError(int errorCode);
}
