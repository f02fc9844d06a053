/*
 * Opens BluetoothDetailActivity over a live simulated GATT link and drives it with the scanner's
 * text replies. connect() builds the link the way the list screen does and keeps the GATT object
 * and data characteristic in fields; reply() then pushes text into that link's callback as scanner
 * notifications, while passwordDialog() and popupTitle() work the password popup. The single test
 * checks the voltage line, the password change exchange with its failure and success cases, and
 * the disconnect that ends the page.
 */
package com.priberio.lzwc.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.bluetooth.manager.BLStateCallback;
import com.priberio.lzwc.bluetooth.manager.BlueToothManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class BluetoothDetailActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by connect() and read by reply(); connect() runs before the activity is built, so the
     * page opens on a device that is already connected.
     */
    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic data;

    @Test
    public void showsTheVoltageChangesThePasswordAndDisconnects() {
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        connect(device);
        Intent intent = new Intent(app, BluetoothDetailActivity.class)
                .putExtra("bluetooth_device_voltage", "3.92V").putExtra("bluetooth_device_object", device);
        BluetoothDetailActivity activity = Robolectric.buildActivity(BluetoothDetailActivity.class, intent).setup().get();
        TextView power = activity.findViewById(R.id.tv_bluetooth_power);
        assertEquals("3.92V", power.getText().toString());

        // the scanner reports its voltage
        reply("{voltage:3.80}\r\n");
        assertEquals("3.80V", power.getText().toString());

        // different passwords are refused before anything is sent
        View dialog = passwordDialog(activity, "1234", "1235");
        assertEquals(app.getString(R.string.twice_enter_password_was_different), popupTitle());
        // The left button closes the mismatch popup so the next attempt opens a fresh one.
        dialog.findViewById(R.id.btn_left_one_editview).performClick();

        // the new password is sent; a malformed reply is ignored, another password is a failure
        passwordDialog(activity, "1234", "1234");
        // The bytes last written to the link read as the change command with the new password,
        // repeated twice.
        assertEquals("{passwordchange:1234}{passwordchange:1234}", new String(shadowOf(gatt).getLatestWrittenBytes()));
        // The waiting dialog is the latest AlertDialog; it stays up until a reply in braces
        // arrives.
        AlertDialog wait = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(wait.isShowing());
        // Without braces the reply is not taken as a password echo, so the wait goes on.
        reply("password1234\r\n");
        assertTrue(wait.isShowing());
        // An echo of a different password (9999 against 1234) closes the wait and shows the
        // failure title.
        reply("{password:9999}\r\n");
        assertFalse(wait.isShowing());
        assertEquals(app.getString(R.string.password_reset_failure), popupTitle());

        // the scanner echoes the password: it is kept for the device
        passwordDialog(activity, "4321", "4321");
        reply("{password:4321}\r\n");
        assertEquals(app.getString(R.string.password_reset_successfully), popupTitle());
        // On success the new password is stored in SpUtil with the device's address as the key.
        assertEquals("4321", SpUtil.getString(app, "00:11:22:33:44:55", ""));

        // disconnect: the link is closed and the page finishes with 1
        activity.findViewById(R.id.btn_disconnect_device).performClick();
        // Disconnect asks for confirmation first; the positive button of the latest AlertDialog
        // confirms, and the looper is idled before the state is checked.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The shared BluetoothManager singleton then reports no connected device.
        assertNull(BluetoothManager.getInstance().getConnectedDevice());
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
    }

    /** connects as BlueToothActivity does; the scanner answers with its data service */
    private void connect(BluetoothDevice device) {
        // A BlueToothActivity that is built but not set up serves as the manager's activity
        // argument; the callback ignores every event because the test checks state through the
        // shadows instead.
        new BlueToothManage(app, Robolectric.buildActivity(BlueToothActivity.class).get()).connect(device, new BLStateCallback() {
            public void onStart() {}
            public void onConnected(String address) {}
            public void onStop() {}
            public void onDisconnected(String address) {}
            public void onFailed(String message) {}
        });
        // The device shadow records each GATT opened on it; index 0 is the one connect() just
        // opened.
        gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        // A successful connected state followed by idling lets the connection callbacks run before
        // the caller builds the page.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void reply(String text) {
        // Calls the onCharacteristicChanged form that takes the value bytes, then idles so the
        // page has handled the text before the caller asserts.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, text.getBytes());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the popup's content view so a caller can press its other buttons, as the mismatch
     * step does with the left one.
     */
    private View passwordDialog(BluetoothDetailActivity activity, String password, String again) {
        activity.findViewById(R.id.rl_bluetooth_pwd).performClick();
        // The password entry is a PopupWindow, not a dialog, so it is found through the
        // application shadow.
        View dialog = shadowOf(app).getLatestPopupWindow().getContentView();
        ((EditText) dialog.findViewById(R.id.tv_input1_editview)).setText(password);
        ((EditText) dialog.findViewById(R.id.tv_input2_editview)).setText(again);
        dialog.findViewById(R.id.btn_right_one_editview).performClick();
        return dialog;
    }

    private String popupTitle() {
        // Reads the title of whichever popup opened last, which after a password attempt is the
        // result popup.
        return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_title)).getText().toString();
    }
}
