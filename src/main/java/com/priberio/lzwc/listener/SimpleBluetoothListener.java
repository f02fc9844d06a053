package com.priberio.lzwc.listener;

import android.bluetooth.BluetoothDevice;

import com.priberio.lib.utils.bluetooth.BluetoothManager;

import java.util.List;

/**
 * No-op adapter for BluetoothManager.OnBluetoothListener so subclasses override only the callbacks
 * they need.
 */
public class SimpleBluetoothListener implements BluetoothManager.OnBluetoothListener {
    @Override
    public void onBluetoothClose() {

    }

    @Override
    public void onBluetoothOpen() {

    }

    @Override
    public void onConnectFail(String s, int i, String s1) {

    }

    @Override
    public void onConnectSuccess(String s) {

    }

    @Override
    public void onDeviceVoltageNotify(String s) {

    }

    @Override
    public void onFoundBluetoothDevice(BluetoothDevice bluetoothDevice) {

    }

    @Override
    public void onFoundBluetoothDevicesBegin() {

    }

    @Override
    public void onFoundBluetoothDevicesComplete(List list) {

    }

    @Override
    public void onPasswordChange(String s, boolean b) {

    }

    @Override
    public void onPasswordReset(String s, boolean b) {

    }

    @Override
    public void onScanCodeError(int i, String s) {

    }

    @Override
    public void onScanCodeResult(boolean b, String s) {

    }

    @Override
    public void onConnectDrop() {

    }
}
