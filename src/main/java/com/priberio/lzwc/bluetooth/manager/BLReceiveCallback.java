package com.priberio.lzwc.bluetooth.manager;

public interface BLReceiveCallback {

    void onConnected(String bluetoothAddress);

    /**
     * Only an integer code is passed here, with no message.
     */
    void onError(int tip);

    void onDisconnected(String bluetoothAddress);
}
