/*
 * Builds the web activity twice. The first build gets a web_url without a scheme under the SBAR
 * decode type; the second gets no URL under the ZBAR type. Each time the test reads the URL the
 * shadow WebView last loaded and the title text. The static Constants.DECODE_TYPE is set before
 * each build and returned to the SBAR value at the end, so later tests see that value.
 */
package com.priberio.decode.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK's web screen loads the "web_url" it is given. */
@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {

    @Test
    public void webScreenLoadsWebUrl() {
        Constants.DECODE_TYPE = Constants.DECODE_TYPE_SBAR;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra("web_url", "shop.example/p?id=7");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webview);
        // an address without a scheme gets http://
        assertEquals("http://shop.example/p?id=7", shadowOf(webView).getLastLoadedUrl());
        // With the SBAR type and a URL, the title is the product-info string.
        assertEquals(activity.getString(R.string.string_product_info),
                ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

        Constants.DECODE_TYPE = Constants.DECODE_TYPE_ZBAR;
        WebViewActivity none = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        // no "web_url": nothing is loaded, the title says QR code
        assertNull(shadowOf((WebView) none.findViewById(R.id.webview)).getLastLoadedUrl());
        // The expected string is read from the first activity's resources; both activities share
        // the same resources.
        assertEquals(activity.getString(R.string.string_qrcode),
                ((TextView) none.findViewById(R.id.tv_title)).getText().toString());
        Constants.DECODE_TYPE = Constants.DECODE_TYPE_SBAR;
    }
}
