/*
 * Implements every BluetoothManager.OnBluetoothListener callback with an empty body. An instance
 * therefore ignores every Bluetooth event, and a subclass can override only the callbacks it
 * needs.
 */
package com.priberio.lzwc.listener;

import android.bluetooth.BluetoothDevice;

import com.priberio.lib.utils.bluetooth.BluetoothManager;

import java.util.List;

/**
 * The class is not abstract, so it can also be created directly as a listener that does nothing.
 */
public class SimpleBluetoothListener implements BluetoothManager.OnBluetoothListener {
    @Override
    public void onBluetoothClose() {

    }

    @Override
    public void onBluetoothOpen() {

    }

    @Override
    public void onConnectFail(String address, int code, String message) {

    }

    @Override
    public void onConnectSuccess(String address) {

    }

    @Override
    public void onDeviceVoltageNotify(String voltage) {

    }

    @Override
    public void onFoundBluetoothDevice(BluetoothDevice device) {

    }

    @Override
    public void onFoundBluetoothDevicesBegin() {

    }

    /**
     * The device list arrives as a raw List, and no element type is checked here.
     */
    @Override
    public void onFoundBluetoothDevicesComplete(List devices) {

    }

    @Override
    public void onPasswordChange(String password, boolean success) {

    }

    @Override
    public void onPasswordReset(String password, boolean success) {

    }

    @Override
    public void onScanCodeError(int code, String message) {

    }

    @Override
    public void onScanCodeResult(boolean success, String result) {

    }

    @Override
    public void onConnectDrop() {

    }
}
