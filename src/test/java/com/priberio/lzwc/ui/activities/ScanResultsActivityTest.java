package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dc.bridgewebviewlibray.jsbridge.BridgeWebView;
import com.priberio.R;
import com.priberio.decode.code.model.ScanType;
import com.priberio.lib.event.LiveBus;
import com.priberio.lzwc.entities.ScanCodeShowInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/**
 * The result page loads the posted result URL in the X5 WebView; the page's JavaScript opens the embedded
 * scanner through the bridge handler or the "native" interface, and the decoded code goes back to the page.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanResultsActivityTest {

    static final String PAGE = "http://127.0.0.1:18080/result?tpid=42";

    /**
     * Posted as a sticky event before the activity is built, so the activity still receives it
     * during setup.
     */
    static ScanResultsActivity open(ScanType type) {
        ScanCodeShowInfo info = new ScanCodeShowInfo();
        info.setScanType(type);
        info.setIp(PAGE);
        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", info);
        return Robolectric.buildActivity(ScanResultsActivity.class).setup().get();
    }

    static ShadowWebView page(ScanResultsActivity activity) {
        // under Robolectric the X5 WebView runs on the system WebView it wraps
        BridgeWebView webView = activity.findViewById(R.id.web_scan_result_webview);
        return shadowOf((android.webkit.WebView) webView.getView());
    }

    /** What the page's JavaScript does: calls a method of a JavaScript interface object. */
    static void js(ScanResultsActivity activity, String object, String method, String... args) throws Exception {
        // This is the object registered under that name with addJavascriptInterface. If the page
        // never got that interface, it is null and the call below throws NullPointerException.
        Object target = page(activity).getJavascriptInterface(object);
        // Bridge methods are called with String arguments only. A method with any other parameter
        // type is not found and throws NoSuchMethodException.
        Class<?>[] types = new Class<?>[args.length];
        java.util.Arrays.fill(types, String.class);
        target.getClass().getMethod(method, types).invoke(target, (Object[]) args);
        // Interface calls may post their work to the main thread, so it is run here before the
        // test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean scannerShown(ScanResultsActivity activity) {
        // The embedded scanner is a fragment in the rl_scan container, and "shown" means that
        // fragment exists.
        return activity.getSupportFragmentManager().findFragmentById(R.id.rl_scan) != null;
    }

    @Test
    public void bridgeHandlerRoundTrip() throws Exception {
        ScanResultsActivity activity = open(ScanType.tracing);
        assertEquals(PAGE, page(activity).getLastLoadedUrl());
        assertEquals(activity.getString(R.string.string_product_query),
                ((TextView) activity.findViewById(R.id.T0)).getText().toString());

        // page: WebViewJavascriptBridge.callHandler('takeIdentifyMatchCode', '', callback)
        js(activity, "WebViewJavascriptBridgeNative", "callHandler", "takeIdentifyMatchCode", "", "cb_1");
        assertTrue(scannerShown(activity));

        activity.handleDecodeResult("http://code.example/q?vid=7&cid=3&tpid=42&codeType=1");
        shadowOf(Looper.getMainLooper()).idle();
        String reply = page(activity).getLastLoadedUrl();
        // The reply is JSON inside a JavaScript string literal, which is why the keys appear with
        // escaped quotes.
        assertTrue(reply, reply.startsWith("javascript:WebViewJavascriptBridge._handleResponse(\"cb_1\","));
        assertTrue(reply, reply.contains("\\\"tpid\\\":\\\"42\\\"") && reply.contains("\\\"mode\\\":\\\"QCC\\\""));
        // Sending the reply also removes the scanner fragment.
        assertFalse(scannerShown(activity));

        // the page then opens the scanner through the "native" interface: the code goes to STWeb_matchIdentifyCodeID
        js(activity, "native", "STApp_pushScanView", "1");
        // With the bridge callback already answered, this second code takes the other route.
        activity.handleDecodeResult("http://code.example/q?vid=7&tpid=42");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(page(activity).getLastLoadedUrl().startsWith("javascript:STWeb_matchIdentifyCodeID("));
    }

    @Test
    public void nativeInterfaceOpensScannerAndSwitchesMode() throws Exception {
        ScanResultsActivity activity = open(ScanType.qr);
        assertEquals(activity.getString(R.string.qr_code),
                ((TextView) activity.findViewById(R.id.T0)).getText().toString());

        js(activity, "native", "STApp_pushScanView", "1");
        assertTrue(scannerShown(activity));
        // no bridge callback waiting: the code goes to STWeb_matchIdentifyCodeID as JSON of its query
        activity.handleDecodeResult("http://code.example/q?vid=7&tpid=42");
        shadowOf(Looper.getMainLooper()).idle();
        // Only the query's pairs come back, in query order, followed by a fixed "test" pair. The
        // JSON is wrapped in single quotes inside the call.
        assertEquals("javascript:STWeb_matchIdentifyCodeID('{\"vid\":\"7\",\"tpid\":\"42\",\"test\":\"test\"}')",
                page(activity).getLastLoadedUrl());

        // the scanner's cancel: the page is told to show its scan view again, the scanner goes
        activity.findViewById(R.id.G0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:STWeb_matchScanViewIsDisplay('true')", page(activity).getLastLoadedUrl());
        assertFalse(scannerShown(activity));

        // With "2", the current mode (qr here) is posted as a sticky "key_change_scan_mode" event
        // and the page finishes.
        js(activity, "native", "STApp_showScanView", "2");
        assertEquals(ScanType.qr, LiveBus.getDefault().stickySubscribe("key_change_scan_mode", ScanType.class).getValue());
        assertTrue(activity.isFinishing());
    }
}
