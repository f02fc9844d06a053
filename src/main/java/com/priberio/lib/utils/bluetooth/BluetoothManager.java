/*
 * Singleton driving one BLE link. A timed LE scan collects devices, and connect opens a GATT
 * connection. Service discovery then switches on notifications for the data characteristic. Each
 * notification is decoded as UTF-8, parsed as a "{key:value}" reply and passed to listeners. Scan
 * and GATT callbacks post to a main-looper handler before touching shared state. A broadcast
 * receiver follows the adapter's on/off state and drops any connection when Bluetooth goes off.
 * The gatt field marks the current attempt, so events from a replaced connection are ignored.
 */
package com.priberio.lib.utils.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.priberio.lzwc.App;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The app's link to the Bluetooth (BLE) scanner: searches for devices, connects to one, reads the
 * text replies it sends on its data characteristic ("{voltage:3.92}", "{result:...}") and tells
 * the registered listeners, on the main thread.
 */
public class BluetoothManager {
    /** serial-over-BLE service and its data characteristic (notify + write) */
    private static final UUID SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    /**
     * Characteristic that write sends commands on and that replies arrive on as notifications.
     */
    private static final UUID DATA_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * Descriptor written with ENABLE_NOTIFICATION_VALUE after discovery, so the device starts
     * sending notifications.
     */
    private static final UUID NOTIFY_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /** a search ends by itself after this many milliseconds */
    private static final long SEARCH_PERIOD = 10000;

    private static volatile BluetoothManager instance;

    /**
     * Ends a search after SEARCH_PERIOD, and moves scan and GATT callbacks, which arrive on other
     * threads, onto the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by class so each screen holds one listener; LinkedHashMap notifies in registration
     * order. Notifications iterate a copy, so a listener may register or unregister from inside a
     * callback.
     */
    private final Map<Class<?>, OnBluetoothListener> listeners = new LinkedHashMap<>();
    /**
     * Devices of the current search, one per address. The list is cleared when a new search
     * starts, and connect also looks in it to reuse a found BluetoothDevice.
     */
    private final List<BluetoothDevice> foundDevices = new ArrayList<>();
    /**
     * GATT of the current attempt or connection, non-null from connectGatt until closeGatt. Each
     * callback compares its own gatt with this field to discard stale events.
     */
    private BluetoothGatt gatt;
    /**
     * Set only after services are discovered and notifications enabled, so non-null means write
     * can be used. It stays null while a connect is in progress.
     */
    private BluetoothDevice connectedDevice;
    /**
     * Last parsed voltage text, reset to empty on every connect, disconnect and drop.
     */
    private String voltage = "";
    /**
     * True between startSearch and stopSearch; it blocks a second start and drops late scan
     * results.
     */
    private boolean searching;

    private final Runnable stopSearchRunnable = new Runnable() {
        @Override
        public void run() {
            stopSearch();
        }
    };

    /**
     * Registered on the application context, so adapter on/off broadcasts are received for as long
     * as the singleton lives.
     */
    private BluetoothManager() {
        App.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                // Intermediate states such as turning on or turning off are ignored.
                if (state == BluetoothAdapter.STATE_ON) {
                    for (OnBluetoothListener listener : listenersCopy()) listener.onBluetoothOpen();
                } else if (state == BluetoothAdapter.STATE_OFF) {
                    // Drops before notifying, so listeners get onConnectDrop first (only if a
                    // device was connected) and then onBluetoothClose.
                    dropConnection();
                    for (OnBluetoothListener listener : listenersCopy()) listener.onBluetoothClose();
                }
            }
        }, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    public static BluetoothManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                if (instance == null) {
                    instance = new BluetoothManager();
                }
            }
        }
        return instance;
    }

    private static BluetoothAdapter adapter() {
        android.bluetooth.BluetoothManager systemManager =
                (android.bluetooth.BluetoothManager) App.getInstance().getSystemService(Context.BLUETOOTH_SERVICE);
        return systemManager == null ? null : systemManager.getAdapter();
    }

    public boolean isBluetoothOpening() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Turns Bluetooth on; where the system no longer lets apps do that directly, asks the user.
     */
    @SuppressWarnings("deprecation")
    public void requestOpenBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null || adapter.isEnabled()) {
            return;
        }
        // enable returns false where direct enabling is refused, and then the system request
        // screen is started instead. NEW_TASK is needed because it is started from the application
        // context, not an Activity.
        if (!adapter.enable()) {
            Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            App.getInstance().startActivity(intent);
        }
    }

    /**
     * Listeners are kept per screen: registering again under the same class replaces the old one.
     */
    public void registerListener(OnBluetoothListener listener, Class<?> key) {
        listeners.put(key, listener);
    }

    public void unregisterListener(Class<?> key) {
        listeners.remove(key);
    }

    /**
     * Starts a BLE search: onFoundBluetoothDevicesBegin, then onFoundBluetoothDevice for each new
     * device, and onFoundBluetoothDevicesComplete when it ends (after SEARCH_PERIOD or stopSearch).
     */
    public void startSearch() {
        // Ignored while a search is already running or Bluetooth is off; no begin or complete
        // callbacks are sent then.
        if (searching || !isBluetoothOpening()) {
            return;
        }
        BluetoothLeScanner scanner = adapter().getBluetoothLeScanner();
        if (scanner == null) {
            return;
        }
        // The flag and the cleared list must be in place before scanning starts, because posted
        // results check searching and compare against foundDevices.
        searching = true;
        foundDevices.clear();
        for (OnBluetoothListener listener : listenersCopy()) listener.onFoundBluetoothDevicesBegin();
        scanner.startScan(scanCallback);
        // Ends the search after 10 s unless stopSearch runs first and removes this pending
        // runnable.
        handler.postDelayed(stopSearchRunnable, SEARCH_PERIOD);
    }

    public void stopSearch() {
        // Only a running search is stopped, so the complete callback fires once per search,
        // whether ended by the timer, a scan failure, connect or a direct call.
        if (!searching) {
            return;
        }
        searching = false;
        handler.removeCallbacks(stopSearchRunnable);
        BluetoothAdapter adapter = adapter();
        BluetoothLeScanner scanner = adapter == null ? null : adapter.getBluetoothLeScanner();
        if (scanner != null) {
            scanner.stopScan(scanCallback);
        }
        // Listeners get a copy, so a later search that clears foundDevices doesn't change a list
        // they kept.
        List<BluetoothDevice> devices = new ArrayList<>(foundDevices);
        for (OnBluetoothListener listener : listenersCopy()) listener.onFoundBluetoothDevicesComplete(devices);
    }

    /**
     * Connects to the device with this address; the result comes as onConnectSuccess or
     * onConnectFail. An earlier connection is closed first.
     */
    public void connect(String address) {
        // A connect during a search ends it first, so onFoundBluetoothDevicesComplete comes before
        // the attempt starts.
        stopSearch();
        BluetoothAdapter adapter = adapter();
        // checkBluetoothAddress accepts only the upper-case "00:11:22:AA:BB:CC" form. Any other
        // form, or having no adapter, fails at once with code -1 and does not touch the current
        // connection.
        if (adapter == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            for (OnBluetoothListener listener : listenersCopy()) listener.onConnectFail(address, -1, "invalid address");
            return;
        }
        // The earlier GATT is closed without onConnectDrop. State is reset so a stale device or
        // voltage is never reported for the new attempt.
        closeGatt();
        connectedDevice = null;
        voltage = "";
        BluetoothDevice device = null;
        // Prefers the device object from the current search; if it isn't there, one is built from
        // the address.
        for (BluetoothDevice found : foundDevices) {
            if (found.getAddress().equals(address)) device = found;
        }
        if (device == null) device = adapter.getRemoteDevice(address);
        // autoConnect false makes a direct attempt, whose outcome arrives through gattCallback.
        // Assigning gatt here makes this the connection that callbacks are matched against.
        gatt = device.connectGatt(App.getInstance(), false, gattCallback);
    }

    /**
     * Closes the connection at the user's wish; no onConnectDrop follows.
     */
    public void disconnect() {
        // Unlike dropConnection, this sends no callback to listeners.
        closeGatt();
        connectedDevice = null;
        voltage = "";
    }

    public BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    public String getCurrentConnectedDeviceVoltage() {
        return voltage;
    }

    /**
     * Sends a text command (e.g. "{passwordchange:1234}") to the connected device on its data
     * characteristic; false when no device is connected.
     */
    @SuppressWarnings("deprecation")
    public boolean write(String command) {
        // Needs both gatt and connectedDevice, so writes are refused until discovery has finished.
        // The result says only whether the write was started, not whether the device received it.
        BluetoothGattService service = gatt == null || connectedDevice == null ? null : gatt.getService(SERVICE_UUID);
        BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(DATA_UUID);
        if (data == null) return false;
        data.setValue(command.getBytes(StandardCharsets.UTF_8));
        return gatt.writeCharacteristic(data);
    }

    /**
     * disconnect and then close release the connection. Nulling gatt makes any later callback from
     * it fail the g != gatt check.
     */
    private void closeGatt() {
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    private void dropConnection() {
        // Only an established connection is dropped and reported this way; a failed attempt is
        // reported as onConnectFail by the callbacks instead.
        if (connectedDevice == null) {
            return;
        }
        closeGatt();
        connectedDevice = null;
        voltage = "";
        for (OnBluetoothListener listener : listenersCopy()) listener.onConnectDrop();
    }

    /**
     * Iterating a copy lets a listener unregister itself or another during a callback without a
     * ConcurrentModificationException.
     */
    private List<OnBluetoothListener> listenersCopy() {
        return new ArrayList<>(listeners.values());
    }

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results arrive off the main thread; the duplicate check and list changes happen only
            // after posting.
            final BluetoothDevice device = result.getDevice();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Results posted before stopSearch but run after it are dropped, and a device
                    // already listed under its address is reported only once.
                    if (!searching) return;
                    for (BluetoothDevice found : foundDevices) {
                        if (found.getAddress().equals(device.getAddress())) return;
                    }
                    foundDevices.add(device);
                    for (OnBluetoothListener listener : listenersCopy()) listener.onFoundBluetoothDevice(device);
                }
            });
        }

        @Override
        public void onScanFailed(final int errorCode) {
            // A failed scan ends the search through the same path as the timer, so listeners still
            // get onFoundBluetoothDevicesComplete with whatever was found.
            handler.post(stopSearchRunnable);
        }
    };

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Events from a GATT that was closed or replaced are ignored.
                    if (g != gatt) return;
                    String address = g.getDevice().getAddress();
                    // A connected link is not reported yet; success waits for service discovery.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        g.discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        if (connectedDevice != null) {
                            dropConnection();
                        } else {
                            closeGatt();
                            for (OnBluetoothListener listener : listenersCopy()) listener.onConnectFail(address, status, "connection failed");
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (g != gatt) return;
                    String address = g.getDevice().getAddress();
                    BluetoothGattService service = g.getService(SERVICE_UUID);
                    BluetoothGattCharacteristic data = service == null ? null : service.getCharacteristic(DATA_UUID);
                    // A device without the expected service and characteristic is closed and
                    // rejected like a failed connection.
                    if (status != BluetoothGatt.GATT_SUCCESS || data == null) {
                        closeGatt();
                        for (OnBluetoothListener listener : listenersCopy()) listener.onConnectFail(address, status, "not a supported device");
                        return;
                    }
                    // setCharacteristicNotification enables notifications only on the phone's
                    // side; the descriptor write asks the device itself to send them.
                    g.setCharacteristicNotification(data, true);
                    BluetoothGattDescriptor descriptor = data.getDescriptor(NOTIFY_DESCRIPTOR_UUID);
                    if (descriptor != null) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        g.writeDescriptor(descriptor);
                    }
                    // connectedDevice is set here rather than on connection, so write treats the
                    // link as ready only from this point. The descriptor write is not awaited.
                    connectedDevice = g.getDevice();
                    for (OnBluetoothListener listener : listenersCopy()) listener.onConnectSuccess(address);
                }
            });
        }

        // Older callback form, which reads the bytes from the characteristic; the overload below
        // gets them passed in. Both go to onData.
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onData(g, characteristic.getValue());
        }

        @Override
        public void onCharacteristicChanged(@NonNull BluetoothGatt g, @NonNull BluetoothGattCharacteristic characteristic, @NonNull byte[] value) {
            onData(g, value);
        }

        private void onData(final BluetoothGatt g, byte[] value) {
            if (value == null) return;
            // Decoded before posting; the raw bytes and the text then reach listeners on the main
            // thread.
            final String text = new String(value, StandardCharsets.UTF_8);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Checked against gatt when the post runs, because the connection may have
                    // been replaced since the notification came. Raw bytes go out before the
                    // parsed reply.
                    if (g == gatt) for (OnBluetoothListener listener : listenersCopy()) listener.onDataReceived(value);
                    if (g == gatt) handleReply(text);
                }
            });
        }
    };

    /**
     * A reply reads "{key:value}"; the voltage is kept for getCurrentConnectedDeviceVoltage.
     */
    private void handleReply(String text) {
        // BluetoothUtil strips line-end characters and cleans the text. The part before the first
        // colon is then the key, and the rest, cut at the first "}", is the value. For example,
        // text reaching the split as "voltage:3.92}" gives key "voltage" and value "3.92".
        String reply = BluetoothUtil.dealBluetoothString(BluetoothUtil.removeEnterChar(text));
        int colon = reply.indexOf(':');
        // Text without a colon is not treated as a reply.
        if (colon < 0) return;
        String key = reply.substring(0, colon).trim();
        String value = reply.substring(colon + 1);
        int end = value.indexOf('}');
        if (end >= 0) value = value.substring(0, end);
        switch (key) {
            case "voltage":
                // Kept as BluetoothUtil.getDeviceVoltage formats it;
                // getCurrentConnectedDeviceVoltage returns this value until the next reset.
                voltage = BluetoothUtil.getDeviceVoltage(value);
                for (OnBluetoothListener listener : listenersCopy()) listener.onDeviceVoltageNotify(voltage);
                break;
            case "result":
                // Always reported as a success with the trimmed value; keys other than these two
                // are ignored.
                for (OnBluetoothListener listener : listenersCopy()) listener.onScanCodeResult(true, value.trim());
                break;
            default:
                break;
        }
    }

    /**
     * Callbacks from scanning, GATT events and adapter state changes arrive on the main thread;
     * those sent directly from connect or stopSearch run on the caller's thread.
     */
    public interface OnBluetoothListener {
        void onBluetoothClose();

        void onBluetoothOpen();

        void onConnectFail(String address, int code, String message);

        void onConnectSuccess(String address);

        void onDeviceVoltageNotify(String voltage);

        void onFoundBluetoothDevice(BluetoothDevice device);

        void onFoundBluetoothDevicesBegin();

        /**
         * A raw List holding BluetoothDevice objects: a copy of the devices found in this search.
         */
        void onFoundBluetoothDevicesComplete(List devices);

        void onPasswordChange(String password, boolean success);

        void onPasswordReset(String password, boolean success);

        void onScanCodeError(int code, String message);

        void onScanCodeResult(boolean success, String result);

        void onConnectDrop();

        /** each reply of the connected device, as its bytes came */
        default void onDataReceived(byte[] data) {
        }
    }
}
