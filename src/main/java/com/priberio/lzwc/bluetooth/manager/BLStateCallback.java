/*
 * Listener for start and stop, connection changes by address, and failure messages.
 */
package com.priberio.lzwc.bluetooth.manager;

public interface BLStateCallback {

    void onStart();

    void onConnected(String bluetoothAddress);

    void onStop();

    void onDisconnected(String bluetoothAddress);

    void onFailed(String message);
}
