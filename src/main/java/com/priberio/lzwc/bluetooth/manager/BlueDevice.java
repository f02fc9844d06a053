package com.priberio.lzwc.bluetooth.manager;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

public class BlueDevice implements Comparable {
    public BluetoothDevice device;
    public int rssi;


    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException if o is not a BlueDevice.
        return compareSignal((BlueDevice) o);
    }

    // stronger signal sorts first
    public int compareSignal(@NonNull BlueDevice another) {
        // Ties return 0, so a sort keeps devices of equal signal in their order. A higher rssi,
        // such as -40 against -70, sorts first.
        if (rssi > another.rssi) {
            return -1;
        }
        return rssi == another.rssi ? 0 : 1;

    }
}
