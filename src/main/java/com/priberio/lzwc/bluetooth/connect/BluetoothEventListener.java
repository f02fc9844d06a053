package com.priberio.lzwc.bluetooth.connect;

import com.priberio.lzwc.bluetooth.manager.BLReceiveCallback;

/**
 * The newer version's name for BLReceiveCallback: onFailed when the link is lost, onError with 3
 * when Bluetooth is turned off, onDataReceived with each reply of the device.
 */
public interface BluetoothEventListener extends BLReceiveCallback {
}
