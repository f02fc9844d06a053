package com.priberio.lzwc.bluetooth.manager;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lzwc.bluetooth.brocastreceiver.BLBroadcastReceiver;
import com.priberio.lzwc.listener.SimpleBluetoothListener;

/**
 * The other version's Bluetooth manager, on top of the app's BluetoothManager, which holds the
 * connection: startRelay() relays the link's events as the "com.priberio.bluetooth.le.*" broadcasts the
 * screens listen to (BLBroadcastReceiver, BluetoothDetailActivity); search() finds devices with
 * their signal strength, which BluetoothManager's search does not report; connect() joins one;
 * link() is the open link.
 */
public class BlueToothManage {
    /** a search ends by itself after this many milliseconds */
    private static final long SEARCH_PERIOD = 10000;

    private final Context context;
    /** the screen that gets the connection's state; nothing is reported once it is destroyed */
    private final Activity activity;
    /**
     * Main-looper handler, so the search timeout and its stopSearch run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Link link = new Link();
    private BLDeviceSearchCallback searchCallback;
    private BLStateCallback stateCallback;
    private String address;

    public BlueToothManage(Context context, Activity activity) {
        // The application context is used, so sending broadcasts does not hold the activity.
        this.context = context.getApplicationContext();
        this.activity = activity;
    }

    /**
     * Starts relaying the link's events as broadcasts (replacing an earlier manager's relay).
     */
    public void startRelay() {
        BluetoothManager.getInstance().registerListener(relay, BlueToothManage.class);
    }

    /**
     * The link to the connected device.
     */
    public Link link() {
        return link;
    }

    /**
     * Searches for SEARCH_PERIOD; each advertisement found goes to callback.onDeviceFound, and a
     * search Bluetooth cannot start or run to onSearchError.
     */
    public void search(BLDeviceSearchCallback callback) {
        // Any running search is stopped first, so only one scan and one timeout are ever pending.
        stopSearch();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getBluetoothLeScanner gives null while Bluetooth is off. No adapter, Bluetooth off and
        // no scanner all report SCAN_FAILED_INTERNAL_ERROR.
        BluetoothLeScanner scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onSearchError(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            return;
        }
        // A non-null searchCallback marks a running search; results that arrive while it is null
        // are ignored.
        searchCallback = callback;
        scanner.startScan(scanCallback);
        handler.postDelayed(stopSearchRunnable, SEARCH_PERIOD);
    }

    public void stopSearch() {
        // Because searchCallback serves as the running flag, a second stopSearch does nothing.
        if (searchCallback == null) {
            return;
        }
        searchCallback = null;
        handler.removeCallbacks(stopSearchRunnable);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
    }

    /**
     * Connects to the device: callback.onStart, then onConnected or onFailed, then onStop; a link
     * lost later gives onDisconnected.
     */
    public void connect(BluetoothDevice device, BLStateCallback callback) {
        // Scanning is stopped before connecting. The relay is registered again so this manager's
        // callbacks get the outcome even after another manager took over.
        stopSearch();
        startRelay();
        stateCallback = callback;
        // Kept so broadcasts carry the address; it is replaced by the address the success reports.
        address = device.getAddress();
        callback.onStart();
        BluetoothManager.getInstance().connect(address);
    }

    private final Runnable stopSearchRunnable = new Runnable() {
        @Override
        public void run() {
            stopSearch();
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (searchCallback != null) {
                searchCallback.onDeviceFound(result.getDevice(), result.getRssi(),
                        result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // Copied before stopSearch clears it; otherwise the error would never reach the
            // caller.
            BLDeviceSearchCallback callback = searchCallback;
            stopSearch();
            if (callback != null) {
                callback.onSearchError(errorCode);
            }
        }
    };

    private void send(String action, byte[] data) {
        Intent intent = new Intent(action);
        // Limited to this app's package, so other apps do not receive the device's data.
        intent.setPackage(context.getPackageName());
        intent.putExtra(BLBroadcastReceiver.EXTRA_ADDRESS, address);
        if (data != null) {
            intent.putExtra(BLBroadcastReceiver.EXTRA_DATA, data);
        }
        context.sendBroadcast(intent);
    }

    private final SimpleBluetoothListener relay = new SimpleBluetoothListener() {
        @Override
        public void onConnectSuccess(String connected) {
            address = connected;
            send(BLBroadcastReceiver.ACTION_GATT_CONNECTED, null);
            // The broadcast always goes out, but the state callback only runs while the screen is
            // not destroyed; onStop always follows the outcome.
            if (stateCallback != null && !activity.isDestroyed()) {
                stateCallback.onConnected(connected);
                stateCallback.onStop();
            }
        }

        @Override
        public void onConnectFail(String failed, int code, String message) {
            // Status 133 gets its own action; every other failure is sent as a disconnect.
            send(code == 133 ? BLBroadcastReceiver.GATT_STATUS_133 : BLBroadcastReceiver.ACTION_GATT_DISCONNECTED, null);
            if (stateCallback != null && !activity.isDestroyed()) {
                stateCallback.onFailed(message);
                stateCallback.onStop();
            }
        }

        @Override
        public void onConnectDrop() {
            send(BLBroadcastReceiver.ACTION_GATT_DROPPED, null);
            if (stateCallback != null && !activity.isDestroyed()) {
                // A drop gives onDisconnected but no onStop.
                stateCallback.onDisconnected(address);
            }
        }

        @Override
        public void onDataReceived(byte[] data) {
            // Replies go out only as broadcasts, never to the state callback.
            send(BLBroadcastReceiver.ACTION_DATA_AVAILABLE, data);
        }
    };

    /**
     * The open link: write(command) sends a text command to the device, disconnect() closes the link.
     */
    public static class Link {
        /**
         * @return false when no device is connected
         */
        public boolean write(String command) {
            return BluetoothManager.getInstance().write(command);
        }

        public void disconnect() {
            BluetoothManager.getInstance().disconnect();
        }
    }
}
