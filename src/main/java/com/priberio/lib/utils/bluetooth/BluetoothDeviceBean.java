package com.priberio.lib.utils.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * One device found by a Bluetooth search: its name and address, as the device list shows them.
 */
public class BluetoothDeviceBean {
    private final String name;
    private final String address;

    public BluetoothDeviceBean(BluetoothDevice device) {
        String deviceName = null;
        try {
            deviceName = device.getName();
        } catch (SecurityException e) {
            // without BLUETOOTH_CONNECT the name cannot be read; the address is shown instead
        }
        // An empty or unreadable name falls back to the address, so no entry in the list is blank.
        this.name = deviceName == null || deviceName.isEmpty() ? device.getAddress() : deviceName;
        this.address = device.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
