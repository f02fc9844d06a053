/*
 * Shows the name and voltage of the currently connected Bluetooth device and closes when the link
 * drops or the user disconnects. onCreate leaves at once if BluetoothManager reports no connected
 * device. Otherwise it fills the views, then registers a listener keyed by this class for drop and
 * voltage callbacks. onDestroy removes that listener with the same key.
 */
package com.priberio.lzwc.ui.activities;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.priberio.R;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.listener.SimpleBluetoothListener;

public class BluetoothDeviceInfoActivity extends BaseActivity {


    private BluetoothDevice device;

    private TextView voltageText;

    private void initExtras() {

    }

    private void setListeners() {
        findViewById(R.id.F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        findViewById(R.id.N).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        findViewById(R.id.s0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disconnects first, then leaves the screen.
                BluetoothManager.getInstance().disconnect();
                onBackPressed();
            }
        });


        // Registered under this class as key; onDestroy must unregister with that same key. The
        // voltage callback writes to voltageText, so this must run after initViews has assigned
        // it.
        BluetoothManager.getInstance().registerListener(new SimpleBluetoothListener(){
            @Override
            public void onConnectDrop() {
                super.onConnectDrop();
                onBackPressed();
            }

            @Override
            public void onDeviceVoltageNotify(String value) {
                super.onDeviceVoltageNotify(value);
                voltageText.setText(value);
            }
        },BluetoothDeviceInfoActivity.class);
    }

    private void initViews() {
        ((TextView) findViewById(R.id.T0)).setText(device.getName());

        voltageText = findViewById(R.id.m0);
        voltageText.setText(BluetoothManager.getInstance().getCurrentConnectedDeviceVoltage());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c);
        QMUIStatusBarHelper.setStatusBarLightMode(this);

        // A null device makes the screen close before initViews, which would otherwise call
        // getName on it.
        this.device = BluetoothManager.getInstance().getConnectedDevice();

        if (device == null){
            onBackPressed();
            return;
        }

        initViews();
        setListeners();
        initExtras();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BluetoothManager.getInstance().unregisterListener(BluetoothDeviceInfoActivity.class);
    }
}
