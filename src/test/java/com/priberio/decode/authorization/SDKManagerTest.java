/*
 * Runs SDKManager's licence check against the local stub server and against an unreachable port,
 * reading the outcome from the SDKManager log tag and the auth and developer flags. The IO
 * scheduler is swapped for trampoline in each test so the request completes on the test thread
 * before the main looper is idled.
 */
package com.priberio.decode.authorization;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.stub.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("priberio.scanBaseUrl", StubServer.BASE_URL);
        StubServer.start();
    }

    @Before
    public void runIoInline() {
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
    }

    @After
    public void resetRx() {
        // Reset after each test so the inline scheduler does not leak into other classes.
        RxJavaPlugins.reset();
    }

    @Test
    public void verifyIsRefusedAndDeveloperModeDoesNotPassIt() {
        Application app = RuntimeEnvironment.getApplication();
        SDKManager sdk = SDKManager.getInstance();
        sdk.initialize(app);
        shadowOf(getMainLooper()).idle();

        assertTrue(answered("\"resultCode\":\"SDK000401\""));
        assertFalse(sdk.getAuthStatus());
        // A refusal stores no scan service URL.
        assertEquals("", SpUtil.getString(app, "scan_service_url", ""));

        // Only the matching word turns developer mode on, and developer mode still leaves the
        // licence off.
        sdk.verifyDeveloper("developer");
        assertFalse(sdk.isDeveloperMode());
        sdk.verifyDeveloper("priberio-dev");
        assertTrue(sdk.isDeveloperMode());
        assertFalse(sdk.getAuthStatus());
    }

    @Test
    public void unreachableServerLeavesTheLicenceOff() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SDKManager sdk = SDKManager.getInstance();
        int closedPort;
        // Port 0 picks a free port; the socket closes at the end of the block, so nothing listens
        // there.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        sdk.initialize(app);
        shadowOf(getMainLooper()).idle();
        sdk.resetBaseUrl("http://127.0.0.1:" + closedPort + "/");
        try {
            // Cleared so answered only sees logs from the call to the closed port.
            ShadowLog.clear();
            sdk.initialize(app);
            shadowOf(getMainLooper()).idle();
            assertFalse(answered("dataJson"));
            assertFalse(sdk.getAuthStatus());
        } finally {
            // Restored even when an assertion fails, so later tests talk to the stub again.
            sdk.resetBaseUrl(StubServer.BASE_URL);
        }
    }

    /**
     * True when any SDKManager log message begins with dataJson: and contains the text.
     */
    private static boolean answered(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SDKManager")) {
            if (item.msg.startsWith("dataJson:") && item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
