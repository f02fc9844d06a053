/*
 * Drives BlueToothActivity under Robolectric through shadowed Bluetooth objects: the adapter's
 * enabled state, granted permissions, queued LE scan results and a simulated GATT link. The first
 * test walks one activity instance through permission refusal, Bluetooth off, a search, a tap that
 * connects, and the result code that comes back from the detail page, checking the status text at
 * each step. The second test calls the registered scan callback directly to check how rows of
 * equal signal are ordered. Where the activity's work goes through the main looper, the looper is
 * idled before views are read.
 */
package com.priberio.lzwc.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lzwc.bluetooth.manager.BlueDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BlueToothActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksForWhatIsMissingThenListsScannersByDistanceAndConnectsTheTappedOne() {
        // The order matters: the assertion below reads element 0 of the requested permissions and
        // expects BLUETOOTH_SCAN there.
        String[] permissions = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        // Bluetooth starts off and both permissions are denied, so setup() makes the activity ask
        // for them instead of scanning.
        shadowOf(adapter).setEnabled(false);
        shadowOf(app).denyPermissions(permissions);
        BlueToothActivity activity = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        TextView state = activity.findViewById(R.id.tv_bluetooth_state);

        // no permission: asked for, refused
        assertEquals(permissions[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        int denied = PackageManager.PERMISSION_DENIED, granted = PackageManager.PERMISSION_GRANTED;
        // Request code 1 with both results denied; the status line must then show the
        // no-permission text.
        activity.onRequestPermissionsResult(1, permissions, new int[]{denied, denied});
        assertEquals(app.getString(R.string.bluetooth_no_permission), state.getText().toString());

        // granted, but Bluetooth is off
        shadowOf(app).grantPermissions(permissions);
        activity.onRequestPermissionsResult(1, permissions, new int[]{granted, granted});
        assertEquals(app.getString(R.string.bluetooth_is_off), state.getText().toString());

        // the search lists the nearest scanner first
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice far = adapter.getRemoteDevice("00:11:22:33:44:66");
        BluetoothDevice near = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(near).setName("A1+ scanner");
        // Results are queued far first (RSSI -80), then near (-59); the list below has near at row
        // 0, so rows follow signal strength, not arrival order.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(far, null, -80, 0));
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(near, null, -59, 0));
        activity.findViewById(R.id.btn_bluetooth_search).performClick();
        // Scan results reach the list through the main looper, so it is idled before the list is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = activity.findViewById(R.id.lv_bluetooth_devices);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Row text is name, address in parentheses, two spaces and a distance; for RSSI -59 the
        // activity shows 1.00m.
        assertEquals("A1+ scanner(00:11:22:33:44:55)  1.00m", ((TextView) row.findViewById(R.id.tv_service_name)).getText().toString());
        // The far device has no name set, so its row shows the unknown-device string in place of
        // name and address.
        assertEquals(app.getString(R.string.unknown_bluetooth_device),
                ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_service_name)).getText().toString());

        // a tap connects; once the scanner answers, its page opens
        list.performItemClick(row, 0, 0);
        assertEquals(app.getString(R.string.bluetooth_connecting), state.getText().toString());
        BluetoothGatt gatt = shadowOf(near).getBluetoothGatts().get(0);
        // The scanner is given a primary service ffe0 holding a notify-and-write characteristic
        // ffe1, the same layout BluetoothDetailActivityTest sets up.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        // Reporting a successful connection runs the activity's GATT callback; after idling, the
        // detail page has been started for a result with the device under bluetooth_device_object.
        shadowOf(near).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult detail = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothDetailActivity.class.getName(), detail.intent.getComponent().getClassName());
        assertEquals(near, detail.intent.getParcelableExtra("bluetooth_device_object"));

        // the page closes because Bluetooth was turned off
        shadowOf(activity).receiveResult(detail.intent, 3, new Intent());
        assertEquals(app.getString(R.string.bluetooth_is_off), state.getText().toString());
    }

    @Test
    public void scannersOfEqualSignalKeepTheirOrderAsTheyReportAgain() {
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        // The adapter is on and both permissions are granted before setup(), so creating the
        // activity already starts a scan and registers the callback taken below.
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        BlueToothActivity activity = Robolectric.buildActivity(BlueToothActivity.class).setup().get();
        // Reports go straight into this callback and the list is checked without idling, so the
        // activity updates its adapter inside the callback itself.
        ScanCallback scan = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().iterator().next();
        BluetoothDevice first = adapter.getRemoteDevice("00:11:22:33:44:55");
        BluetoothDevice second = adapter.getRemoteDevice("00:11:22:33:44:66");
        ListView list = activity.findViewById(R.id.lv_bluetooth_devices);
        // All three reports carry the same RSSI -70; first reporting again after second must not
        // drop it below second.
        for (BluetoothDevice reporting : new BluetoothDevice[]{first, second, first}) {
            scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(reporting, null, -70, 0));
            assertEquals(first, ((BlueDevice) list.getAdapter().getItem(0)).device);
        }
        assertEquals(second, ((BlueDevice) list.getAdapter().getItem(1)).device);
    }
}
