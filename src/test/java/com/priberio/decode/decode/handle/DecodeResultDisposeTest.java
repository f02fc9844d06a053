/*
 * Sends decoded text straight into the decoder's result dispatch and records every listener
 * callback as state, a bar, then result. It checks what the tracing and authentication paths
 * report against the stub server and against a local port with nothing listening. listenedDecoder
 * attaches the recording listener by starting the decoder with the network flag off, which reports
 * 10002, and then turns the flag back on. trace and authenticate each clear the record, dispatch
 * one DecodeResultInfo and idle the main looper so posted callbacks run. Each test writes the scan
 * service URL into shared preferences before it dispatches anything.
 */
package com.priberio.decode.decode.handle;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.utils.ConfigManager;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.stub.ScanService;
import com.priberio.stub.StubServer;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DecodeResultDisposeTest {

    /**
     * Every callback from the one listener, in arrival order. Each helper clears it before its
     * dispatch.
     */
    private final List<String> results = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception {
        // Started once for the class. The URLs the tests store in preferences point either at it
        // or at a closed port.
        StubServer.start();
    }

    @Test
    public void uploadScanInfoGivesTheResultPageOrTheServerMessage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised with the application before any preference is written or any result
        // dispatched.
        ConfigManager.getInstance().init(app);
        // the scan service URL a granted licence would have stored
        SpUtil.putString(app, "scan_service_url", ScanService.SERVICE_URL);
        ImageDecode1 decode = listenedDecoder();

        String code = ScanService.code("PRB0001");
        // A known code comes back as state 0 with a result page URL built from the service URL,
        // the cipher and scanType=0. Everything from &counterfeit on is cut off before comparing,
        // so only the leading part is checked.
        assertEquals("0|" + ScanService.SERVICE_URL + "result?code=" + code + "&scanType=0", trace(decode, code).split("&counterfeit")[0]);
        // An unknown code gets state 10009 with the server's own message as the result text.
        assertEquals("10009|Unknown code", trace(decode, ScanService.code("PRB9999")));

        // Port 0 binds a free port. Closing the socket at the end of the try leaves nothing
        // listening there, so a connection to it is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            SpUtil.putString(app, "scan_service_url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        // The refused connection yields state -1 and the network-error text instead of a result
        // page.
        assertEquals("-1|网络异常", trace(decode, code));
    }

    @Test
    public void aCopiedCodeIsReportedEachTimeItIsScanned() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().init(app);
        // Every request in this test goes to the closed port.
        try (ServerSocket socket = new ServerSocket(0)) {
            SpUtil.putString(app, "scan_service_url", "http://127.0.0.1:" + socket.getLocalPort() + "/");
        }
        ImageDecode1 decode = listenedDecoder();

        // dot spacing 999 is above any limit: a copied code; its parameter request and its upload fail
        String copied = ScanService.code("PRB0002") + ".1.0.09990040.80.2.0005";
        // Order matters: the failed parameter request is reported first as 10009, the copy verdict
        // next as 10007, and the failed upload last as -1.
        assertEquals(Arrays.asList("10009|网络异常", "10007|复制码", "-1|网络异常"), authenticate(decode, copied));
        // scanned again: parameters asked for again, the copy reported again, not uploaded again
        assertEquals(Arrays.asList("10009|网络异常", "10007|复制码"), authenticate(decode, copied));
    }

    /** A decoded authentication code (cipher + marking) through the decoder's result dispatch. */
    private List<String> authenticate(ImageDecode1 decode, String text) {
        results.clear();
        DecodeResultInfo info = new DecodeResultInfo();
        info.setScanType(ScanType.authenticIdentification);
        info.setText(text);
        // Idling afterwards runs every callback the dispatch posted before the record is read.
        decode.dispatchResult(info);
        shadowOf(getMainLooper()).idle();
        // Returns a copy, so the next clear does not empty a list the caller still holds.
        return new ArrayList<>(results);
    }

    /** A decoded tracing code (cipher + marking) through the decoder's result dispatch. */
    private String trace(ImageDecode1 decode, String cipher) {
        results.clear();
        DecodeResultInfo info = new DecodeResultInfo();
        info.setScanType(ScanType.tracing);
        // Every traced cipher gets the same marking suffix, so only the cipher differs between
        // calls.
        info.setText(cipher + ".0.0.00850040.73.1.0006");
        decode.dispatchResult(info);
        shadowOf(getMainLooper()).idle();
        // A trace must produce exactly one callback. Zero or several fail here instead of in the
        // caller.
        assertEquals(1, results.size());
        return results.get(0);
    }

    /** The decoder with this test's listener (startDecode without a network only reports 10002). */
    private ImageDecode1 listenedDecoder() {
        ImageDecode1 decode = ImageDecode1.getInstance();
        decode.setScanMode(ScanType.tracing.getValue());
        // The flag is false only around startDecode, which still attaches the listener. It is set
        // back to true before anything is dispatched, so the dispatches make their requests.
        Constants.NetInfo.isHaveNet = false;
        decode.startDecode(true, null, null, new OnScanListener() {
            @Override
            public void onScanPriberio(ScanResult r) {
                results.add(r.state + "|" + r.result);
            }

            @Override
            public void onScanQr(ScanResult r) {
                results.add(r.state + "|" + r.result);
            }

            @Override
            public void onError(ScanResult r) {
                results.add(r.state + "|" + r.result);
            }

            @Override
            public void onAuthenticProgressing(ScanResult r) {
            }
        }, null);
        Constants.NetInfo.isHaveNet = true;
        shadowOf(getMainLooper()).idle();
        // The 10002 report must be the first record. The helpers clear it before they dispatch.
        assertTrue(results.get(0).startsWith("10002|"));
        return decode;
    }
}
