/*
 * Checks that the Bluetooth result screen takes its address from a sticky LiveBus event posted
 * before the activity exists. The screen must load that exact URL in WebView c1 with the default
 * cache mode, and it must finish when view F is clicked.
 */
package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.priberio.R;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.utils.LiveBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Bluetooth result screen loads the address posted under "key_activity_web_bluetooth_scan_info". */
@RunWith(RobolectricTestRunner.class)
public class BluetoothResultsWebActivityTest {

    @Test
    public void loadsPostedResultPage() {
        ScanCodeShowInfo info = new ScanCodeShowInfo();
        info.setIp("http://127.0.0.1:18080/result?tpid=42");
        // The event is sticky and posted before buildActivity, so the bus already holds the value
        // when setup runs the activity's creation.
        LiveBus.getDefault().postStickyEvent("key_activity_web_bluetooth_scan_info", info);
        BluetoothResultsWebActivity activity = Robolectric.buildActivity(BluetoothResultsWebActivity.class).setup().get();
        assertEquals("http://127.0.0.1:18080/result?tpid=42",
                shadowOf((WebView) activity.findViewById(R.id.c1)).getLastLoadedUrl());
        // the live results: cached content only while it has not expired
        assertEquals(WebSettings.LOAD_DEFAULT, ((WebView) activity.findViewById(R.id.c1)).getSettings().getCacheMode());
        // The click is expected to finish the activity, and isFinishing turns true without
        // advancing the lifecycle.
        activity.findViewById(R.id.F).performClick();
        assertTrue(activity.isFinishing());
    }
}
