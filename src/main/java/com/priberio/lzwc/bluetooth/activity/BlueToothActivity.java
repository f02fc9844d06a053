/*
 * Lets the user find and connect a Bluetooth device. Each search first checks runtime permissions
 * and that Bluetooth is on, then empties the list and asks BlueToothManage to scan. Results are
 * merged by address into devices, sorted and redrawn; tapping a row connects through the same
 * manager, and on success BluetoothDetailActivity opens with the voltage and device read from
 * BluetoothManager. stateText reports each step, and the detail screen's result sets it to off or
 * disconnected on return.
 */
package com.priberio.lzwc.bluetooth.activity;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.priberio.R;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.bluetooth.adapter.BLDeviceAdapter;
import com.priberio.lzwc.bluetooth.manager.BLDeviceSearchCallback;
import com.priberio.lzwc.bluetooth.manager.BLStateCallback;
import com.priberio.lzwc.bluetooth.manager.BlueDevice;
import com.priberio.lzwc.bluetooth.manager.BlueToothManage;
import com.priberio.lzwc.utils.StatusBarUtil;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 蓝牙连接: searches for Bluetooth scanners, lists them by signal strength (BLDeviceAdapter) and
 * connects to the one tapped, then shows it in BluetoothDetailActivity. Without the Bluetooth
 * permissions or with Bluetooth off, the state line says so.
 */
public class BlueToothActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private static final int REQUEST_PERMISSIONS = 1;
    /**
     * Lets onActivityResult recognise the return from the detail screen.
     */
    private static final int REQUEST_DETAIL = 2;

    private final ArrayList<BlueDevice> devices = new ArrayList<>();
    private BLDeviceAdapter deviceAdapter;
    private BlueToothManage manager;
    private TextView stateText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        initBackToolbar(getResources().getString(R.string.bluetooth));
        stateText = findViewById(R.id.tv_bluetooth_state);
        ListView deviceList = findViewById(R.id.lv_bluetooth_devices);
        deviceAdapter = new BLDeviceAdapter(mContext, devices);
        deviceList.setAdapter(deviceAdapter);
        deviceList.setOnItemClickListener(this);
        findViewById(R.id.btn_bluetooth_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        manager = new BlueToothManage(mContext, this);
        // Registers the manager's relay with BluetoothManager before the first search; connect
        // registers it again.
        manager.startRelay();
        search();
    }

    private String[] permissions() {
        // From Android 12 (API 31) scanning and connecting need the two Bluetooth runtime
        // permissions; earlier, a BLE scan needs fine location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION};
    }

    private void search() {
        for (String permission : permissions()) {
            // One missing permission is enough to ask for the whole set; the search resumes from
            // onRequestPermissionsResult.
            if (ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions(), REQUEST_PERMISSIONS);
                return;
            }
        }
        // With Bluetooth off the user is asked to turn it on, but the search is not retried here;
        // the search button starts it again.
        if (!BluetoothManager.getInstance().isBluetoothOpening()) {
            stateText.setText(R.string.bluetooth_is_off);
            BluetoothManager.getInstance().requestOpenBluetooth();
            return;
        }
        // Emptied first so devices no longer in range drop away; the adapter shares this list and
        // must be told.
        devices.clear();
        deviceAdapter.notifyDataSetChanged();
        stateText.setText(R.string.bluetooth_searching);
        manager.search(searchCallback);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_PERMISSIONS) {
            return;
        }
        for (int result : grantResults) {
            // Any denied permission ends with the no-permission text; the search is retried only
            // when all were granted.
            if (result != PackageManager.PERMISSION_GRANTED) {
                stateText.setText(R.string.bluetooth_no_permission);
                return;
            }
        }
        search();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes devices directly, which holds because the adapter shows this same list
        // in the same order.
        manager.connect(devices.get(position).device, stateCallback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // BluetoothDetailActivity finishes with 3 when Bluetooth was turned off, else the link is gone
        if (requestCode == REQUEST_DETAIL) {
            stateText.setText(resultCode == 3 ? R.string.bluetooth_is_off : R.string.bluetooth_disconnected);
        }
    }

    @Override
    protected void onDestroy() {
        // stopSearch drops the scan callback, so results still arriving never reach this destroyed
        // screen.
        manager.stopSearch();
        super.onDestroy();
    }

    private final BLDeviceSearchCallback searchCallback = new BLDeviceSearchCallback() {
        @Override
        public void onDeviceFound(BluetoothDevice device, int rssi, byte[] scanRecord) {
            BlueDevice found = null;
            for (BlueDevice known : devices) {
                // Matching by address makes repeat advertisements update one row: results at -70
                // then -55 from one address leave a single entry with rssi -55.
                if (known.device.getAddress().equals(device.getAddress())) found = known;
            }
            if (found == null) {
                found = new BlueDevice();
                found.device = device;
                devices.add(found);
            }
            found.rssi = rssi;
            // Sorted again on each result, since a changed rssi can move an existing row.
            Collections.sort(devices);
            deviceAdapter.notifyDataSetChanged();
            stateText.setText(R.string.bluetooth_tap_to_connect);
        }

        @Override
        public void onSearchError(int errorCode) {
            // Also reached at once when the manager gets no scanner, such as Bluetooth being off
            // when the scan starts.
            stateText.setText(R.string.bluetooth_search_failed);
        }
    };

    private final BLStateCallback stateCallback = new BLStateCallback() {
        @Override
        public void onStart() {
            stateText.setText(R.string.bluetooth_connecting);
        }

        @Override
        public void onConnected(String bluetoothAddress) {
            stateText.setText(R.string.bluetooth_connected);
            Intent intent = new Intent(mContext, BluetoothDetailActivity.class);
            // Voltage and device are read when the link opens; the result comes back to
            // onActivityResult under REQUEST_DETAIL.
            intent.putExtra("bluetooth_device_voltage", BluetoothManager.getInstance().getCurrentConnectedDeviceVoltage());
            intent.putExtra("bluetooth_device_object", BluetoothManager.getInstance().getConnectedDevice());
            startActivityForResult(intent, REQUEST_DETAIL);
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onDisconnected(String bluetoothAddress) {
            // Reported for a link lost after it was made, not for a failed attempt.
            stateText.setText(R.string.bluetooth_disconnected);
        }

        @Override
        public void onFailed(String message) {
            stateText.setText(R.string.bluetooth_connect_failed);
        }
    };
}
