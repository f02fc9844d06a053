/*
 * Runs the same checks against NetworkUnusualActivity and NetworkUnusalActivity, feeding them only
 * through broadcasts inside the app. check() builds a screen with a starting result text, sends
 * data broadcasts carrying scanner replies and then a dropped-link broadcast, and follows the
 * Bluetooth page that the drop starts through to its connect button. reply() wraps text as a
 * data-available broadcast, and send() delivers any broadcast and idles the main looper so the
 * receiver has run before the next assertion.
 */
package com.priberio.lzwc.bluetooth.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lzwc.bluetooth.brocastreceiver.BLBroadcastReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetworkUnusualActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void bothVersionsShowFreshCodesAndOfferBluetoothWhenTheLinkIsLost() {
        // No active network, and ActivityManager lists this app's process as foreground; both are
        // set once and hold for both screens.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(process));
        check(NetworkUnusualActivity.class);
        check(NetworkUnusalActivity.class);
    }

    private void check(Class<? extends Activity> screen) {
        // resultString is the text the screen shows until a valid reply replaces it.
        Activity activity = Robolectric.buildActivity(screen, new Intent(app, screen).putExtra("resultString", "no result")).setup().get();
        TextView result = activity.findViewById(R.id.tv_code_value_show);
        assertEquals("no result", result.getText().toString());

        // a stale reply and one without its time are ignored; a fresh one shows its code
        long now = System.currentTimeMillis();
        // A timestamp 5000 ms old is rejected, and so is a reply with no time at all, so the text
        // stays at "no result".
        reply("{result:" + (now - 5000) + ",2024.05.20.A1B2C3D4.X}\r\n");
        reply("{result:2024.05.20.A1B2C3D4.X}\r\n");
        assertEquals("no result", result.getText().toString());
        // A reply stamped with the current time is shown, cut down from the dotted code to 2C3D4.
        reply("{result:" + now + ",2024.05.20.A1B2C3D4.X}\r\n");
        assertEquals("2C3D4", result.getText().toString());
        // codes without a '.' in their first 14 characters, or shorter ones, are shown too
        reply("{result:" + System.currentTimeMillis() + ",ABCDEFGHIJKLMN123.45}\r\n");
        assertEquals("123", result.getText().toString());
        reply("{result:" + System.currentTimeMillis() + ",A1B2}\r\n");
        assertEquals("A1B2", result.getText().toString());

        // the link is lost: the Bluetooth page opens, and closing it with 1 closes this page too
        send(new Intent(BLBroadcastReceiver.ACTION_GATT_DROPPED));
        ShadowActivity.IntentForResult bluetooth = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(201, bluetooth.requestCode);
        assertEquals(1, bluetooth.intent.getIntExtra("bl_state", 0));
        // Result code 1 from that page finishes this screen with the same code.
        shadowOf(activity).receiveResult(bluetooth.intent, 1, new Intent());
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());

        // the Bluetooth page offers to connect a scanner
        BlueToothUnusalActivity unusal = Robolectric.buildActivity(BlueToothUnusalActivity.class, bluetooth.intent).setup().get();
        unusal.findViewById(R.id.btn_bluetooth_connect).performClick();
        // Its connect button starts BlueToothActivity and finishes the page itself.
        assertEquals(BlueToothActivity.class.getName(), shadowOf(unusal).getNextStartedActivity().getComponent().getClassName());
        assertTrue(unusal.isFinishing());
    }

    private void reply(String text) {
        send(new Intent(BLBroadcastReceiver.ACTION_DATA_AVAILABLE).putExtra(BLBroadcastReceiver.EXTRA_DATA, text.getBytes()));
    }

    private void send(Intent intent) {
        // setPackage limits delivery to receivers in this app's package.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
