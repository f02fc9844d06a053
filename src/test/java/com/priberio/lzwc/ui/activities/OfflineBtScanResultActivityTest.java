/*
 * Builds the offline Bluetooth result screen with a "key_scan_result" extra and checks two
 * outcomes. A query-like string shows its tpid value in H0, while a string without "&" makes the
 * activity finish during setup.
 */
package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.priberio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The offline Bluetooth result shows the tpid of its "key_scan_result" extra; other input closes it. */
@RunWith(RobolectricTestRunner.class)
public class OfflineBtScanResultActivityTest {

    private OfflineBtScanResultActivity open(String result) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OfflineBtScanResultActivity.class)
                .putExtra("key_scan_result", result);
        return Robolectric.buildActivity(OfflineBtScanResultActivity.class, intent).setup().get();
    }

    @Test
    public void showsTpidOrCloses() {
        // tpid sits between other pairs here, so the shown "42" proves the value ends at the
        // following "&cid" instead of running to the end of the string.
        OfflineBtScanResultActivity activity = open("vid=7&tpid=42&cid=3");
        assertFalse(activity.isFinishing());
        assertEquals("42", ((TextView) activity.findViewById(R.id.H0)).getText().toString());

        // no "&": nothing to read, the screen closes
        assertTrue(open("tpid=42").isFinishing());
    }
}
