/*
 * Opens the scan result screen from a sticky scan-info event, then acts as the web page by calling
 * the JavaScript interface registered as "native" through reflection. The page's push call
 * attaches ScanFragment in R.id.rl_scan and its hint call sets the hint text. Results set on the
 * fragment's view model either replace the hint with a network-error message or are handed back to
 * the page as a javascript: call.
 */
package com.priberio.lzwc.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.dc.bridgewebviewlibray.jsbridge.BridgeWebView;
import com.priberio.R;
import com.priberio.decode.code.model.ScanType;
import com.priberio.lib.event.LiveBus;
import com.priberio.lzwc.entities.QccResultInfo;
import com.priberio.lzwc.entities.QccResultState;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.ui.activities.ScanResultsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** The scanner the result page hosts: hints from the page, network errors, decoded codes handed to the page. */
@RunWith(RobolectricTestRunner.class)
public class ScanFragmentTest {

    /**
     * Builds a result shaped like the ones the fragment's view model delivers, always of the
     * tracing type; code may be null, as for a network error.
     */
    private static QccResultInfo result(QccResultState state, String code) {
        QccResultInfo info = new QccResultInfo();
        info.setScanType(ScanType.tracing);
        info.setQccResultState(state);
        info.setResult(code);
        return info;
    }

    @Test
    public void hostedScannerHandsCodeToPage() throws Exception {
        ScanCodeShowInfo info = new ScanCodeShowInfo();
        info.setScanType(ScanType.tracing);
        info.setIp("http://127.0.0.1:18080/result");
        // Posted before the activity is built; the screen takes its scan type and page address
        // from it.
        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", info);
        ScanResultsActivity activity = Robolectric.buildActivity(ScanResultsActivity.class).setup().get();
        ShadowWebView page = shadowOf((android.webkit.WebView)
                ((BridgeWebView) activity.findViewById(R.id.web_scan_result_webview)).getView());
        // The object registered with the web view under the name "native"; its methods are called
        // by name, as the page's script would call them.
        Object nativeSide = page.getJavascriptInterface("native");
        // With the argument "0" this call attaches the scanner; the fragment must exist and be
        // resumed once the looper has run.
        nativeSide.getClass().getMethod("STApp_pushScanView", String.class).invoke(nativeSide, "0");
        shadowOf(Looper.getMainLooper()).idle();
        ScanFragment fragment = (ScanFragment) activity.getSupportFragmentManager().findFragmentById(R.id.rl_scan);
        assertTrue(fragment.isResumed());

        // the page's hint, the packaging word in blue
        nativeSide.getClass().getMethod("STApp_scanCodeHintAndMacthResult", String.class).invoke(nativeSide, "扫描内包装码");
        // The hint call above posts its update, so the looper runs before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        TextView hint = activity.findViewById(R.id.k);
        assertEquals("扫描内包装码", hint.getText().toString());

        // Uses the fragment as the owner, so this is the same view model instance the fragment
        // observes.
        ScanFragmentViewModel viewModel = new ViewModelProvider(fragment).get(ScanFragmentViewModel.class);
        viewModel.getResultLiveData().setValue(result(QccResultState.error_net, null));
        // No idle is needed here: setValue on the main thread notifies the observer at once.
        assertEquals(activity.getString(R.string.Q), hint.getText().toString());

        viewModel.getResultLiveData().setValue(result(QccResultState.ok, "http://code.example/q?tpid=42"));
        shadowOf(Looper.getMainLooper()).idle();
        // The tpid query value 42 goes into a JSON object with a fixed "test" field and is passed
        // to STWeb_matchIdentifyCodeID through a javascript: URL.
        assertEquals("javascript:STWeb_matchIdentifyCodeID('{\"tpid\":\"42\",\"test\":\"test\"}')", page.getLastLoadedUrl());
    }
}
