/*
 * Listener for received data, failures by device address, and error codes.
 */
package com.priberio.lzwc.bluetooth.manager;

public interface BLReceiveCallback {

    void onFailed(String bluetoothAddress);

    void onError(int errorCode);

    void onDataReceived(String data);
}
