/*
 * Builds both classes named AuthenticErrorActivity, this package's and the one in
 * com.priberio.lzwc.error. Each one goes through the same showsAndReturns check with its own
 * expected title string.
 */
package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.priberio.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both authenticity-error pages show their failure title and close from the back button. */
@RunWith(RobolectricTestRunner.class)
public class AuthenticErrorActivityTest {

    /**
     * Text of the view with id T0 must equal the given string, and clicking the view with id F
     * must leave the activity finishing.
     */
    private void showsAndReturns(Activity activity, int titleRes) {
        assertEquals(activity.getString(titleRes), ((TextView) activity.findViewById(R.id.T0)).getText().toString());
        activity.findViewById(R.id.F).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsPageAndReturns() {
        showsAndReturns(Robolectric.buildActivity(AuthenticErrorActivity.class).setup().get(), R.string.v);
        showsAndReturns(Robolectric.buildActivity(com.priberio.lzwc.error.AuthenticErrorActivity.class).setup().get(),
                R.string.check_genuine_fail);
    }
}
