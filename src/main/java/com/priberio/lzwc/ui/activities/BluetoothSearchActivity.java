/*
 * Runs a Bluetooth device search for as long as the screen lives. onCreate builds the list,
 * registers a listener keyed by this class with the shared BluetoothManager, then starts the
 * search. onDestroy unregisters under the same key and stops the search. The callbacks rebuild the
 * list when each search begins, add devices whose address is not yet listed, and clear the
 * selection after a connect or a drop. showProgressDialog is called from the list when a connect
 * begins, and it pairs with the dismiss on connect success or failure.
 */
package com.priberio.lzwc.ui.activities;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;
import com.priberio.R;
import com.priberio.lib.utils.bluetooth.BluetoothDeviceBean;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lzwc.adapter.BlueToothDevicesAdapter;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.listener.SimpleBluetoothListener;

/**
 * Lists the Bluetooth devices that a search finds; a tap on a row connects (BlueToothDevicesAdapter)
 * and a tap on the connected one opens BluetoothDeviceInfoActivity.
 */
public class BluetoothSearchActivity extends BaseActivity {

    private BlueToothDevicesAdapter devicesAdapter;
    /**
     * Built on the first show and reused after that.
     */
    private QMUITipDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bluetooth_search);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // The back control just repeats the system back action.
        findViewById(R.id.F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        RecyclerView deviceList = findViewById(R.id.bluetooth_devices);
        deviceList.setLayoutManager(new LinearLayoutManager(this));
        devicesAdapter = new BlueToothDevicesAdapter();
        deviceList.setAdapter(devicesAdapter);

        // Registered before startSearch so that the listener is in place for the first results.
        // The class key is what onDestroy unregisters.
        BluetoothManager.getInstance().registerListener(new SimpleBluetoothListener() {
            @Override
            public void onFoundBluetoothDevicesBegin() {
                // Each new search starts from an empty list.
                devicesAdapter.clearDevices();
                // the connected device no longer advertises: list it first so it can be opened
                BluetoothDevice connected = BluetoothManager.getInstance().getConnectedDevice();
                if (connected != null) {
                    devicesAdapter.addDevice(new BluetoothDeviceBean(connected));
                }
            }

            @Override
            public void onFoundBluetoothDevice(BluetoothDevice bluetoothDevice) {
                // Addresses already listed are skipped, so repeated sightings and the connected
                // device added when the search began each appear once.
                if (devicesAdapter.findByAddress(bluetoothDevice.getAddress()) == null) {
                    devicesAdapter.addDevice(new BluetoothDeviceBean(bluetoothDevice));
                }
            }

            @Override
            public void onConnectSuccess(String address) {
                dismissProgressDialog();
                // Clears the selection, then redraws the connected row so it shows its new state.
                devicesAdapter.clearSelection();
                devicesAdapter.refreshDevice(address);
            }

            @Override
            public void onConnectFail(String address, int code, String message) {
                dismissProgressDialog();
                // The row stays in the list, so the user can tap it again.
                Toast.makeText(BluetoothSearchActivity.this, R.string.settings_bluetooth_connect_failed, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onConnectDrop() {
                // Only the selection is cleared, and the device row remains.
                devicesAdapter.clearSelection();
            }
        }, BluetoothSearchActivity.class);
        BluetoothManager.getInstance().startSearch();
    }

    /**
     * Shown by the list while a connection is being made.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new QMUITipDialog.Builder(this)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .setTipWord(getString(R.string.settings_bluetooth_connecting))
                    .create();
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never built or is already hidden.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps a showing dialog from outliving the activity's window.
        dismissProgressDialog();
        // Unregistering stops callbacks into a destroyed screen, and stopSearch ends the search
        // that onCreate began.
        BluetoothManager.getInstance().unregisterListener(BluetoothSearchActivity.class);
        BluetoothManager.getInstance().stopSearch();
    }
}
