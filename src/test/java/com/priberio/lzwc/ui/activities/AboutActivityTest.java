/*
 * showsVersionAndLinks builds AboutActivity, checks two text views, then follows two links through
 * openedPage. openedPage learns which page WebActivity would show from the sticky LiveBus value,
 * not from the intent.
 */
package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.utils.WebType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** About shows the app's version; its links open WebActivity on the terms and the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
     * activity its own click started; the page type comes from the sticky WebShowInfo under
     * key_activity_web_info.
     */
    private WebType openedPage(AboutActivity activity, int link) {
        activity.findViewById(link).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), next.getComponent().getClassName());
        return LiveBus.getDefault().stickySubscribe("key_activity_web_info", WebShowInfo.class).getValue().getWebType();
    }

    @Test
    public void showsVersionAndLinks() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("About", ((TextView) activity.findViewById(R.id.T0)).getText().toString());
        assertEquals("2.3.27", ((TextView) activity.findViewById(R.id.U0)).getText().toString());
        // Each link is checked in turn against the WebType it must post.
        assertEquals(WebType.clause, openedPage(activity, R.id.A0));
        assertEquals(WebType.privacyAgreement, openedPage(activity, R.id.y0));
    }
}
