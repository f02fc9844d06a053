/*
 * Opens WebActivity once per WebType by posting a sticky WebShowInfo before building it, then
 * reads the URL the shadow WebView last loaded. The help URL carries the configuration's language
 * and country, the contact page is a route on the help site, and the privacy page picks the
 * Chinese file when the language is not English.
 */
package com.priberio.lzwc.wed.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lib.event.LiveBus;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.WebType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The other version's web screen loads the page of the posted WebType and closes from its back button. */
@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    private WebActivity open(WebType type) {
        WebShowInfo info = new WebShowInfo();
        info.setWebType(type);
        // Posted before the activity is built, so the new screen reads the requested type.
        LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);
        return Robolectric.buildActivity(WebActivity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "de-rAT")
    public void loadsEachPageAndCloses() {
        WebActivity help = open(WebType.help);
        WebView webView = help.findViewById(R.id.web_wv);
        // help page: language and country of the configuration
        assertEquals("http://docs.example:88/help/index.html?lang=de_AT", shadowOf(webView).getLastLoadedUrl());
        // The title stays "Help" under the German configuration.
        assertEquals("Help", ((TextView) help.findViewById(R.id.T0)).getText().toString());
        // Clicking R.id.F finishes the activity.
        help.findViewById(R.id.F).performClick();
        assertTrue(help.isFinishing());

        // The contact page is the help site's contact-info route; the privacy page, checked next,
        // falls back to the Chinese file because "de" is not "en".
        assertEquals("http://docs.example:88/help/#/contact-info",
                shadowOf((WebView) open(WebType.call_me).findViewById(R.id.web_wv)).getLastLoadedUrl());
        // not "en": the Chinese privacy page
        assertEquals("https://privacy.example/app/privacy/privacy_zh.html",
                shadowOf((WebView) open(WebType.privacyAgreement).findViewById(R.id.web_wv)).getLastLoadedUrl());
    }
}
