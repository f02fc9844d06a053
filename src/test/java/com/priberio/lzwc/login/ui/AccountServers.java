package com.priberio.lzwc.login.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.priberio.lzwc.xmpp.manager.AccountManager;
import com.priberio.lzwc.xmpp.manager.XmppConnectionManager;
import com.priberio.stub.StubServer;

import java.util.Random;
import java.util.function.BooleanSupplier;

/** The account tests' servers (prosody of stubs/xmpp, the stub HTTP server) and waiting. */
public final class AccountServers {

    /**
     * The system properties are set before any server starts. Exit code 0 from the prosody script
     * is required.
     */
    public static void start() throws Exception {
        System.setProperty("priberio.xmppHost", "127.0.0.1");
        System.setProperty("priberio.xmppPort", "15222");
        System.setProperty("priberio.imBaseUrl", StubServer.BASE_URL);
        System.setProperty("priberio.smsBaseUrl", "http://127.0.0.1:" + StubServer.PORT);
        for (int i = 0; ; i++) {
            try {
                StubServer.start();
                break;
            } catch (java.net.BindException e) {
                // another test run on this machine holds the port for a while
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        // inheritIO puts the script's output in the test log, and waitFor blocks until the script
        // ends.
        assertEquals(0, new ProcessBuilder("stubs/xmpp/start.sh").inheritIO().start().waitFor());
    }

    public static void disconnect() throws Exception {
        XmppConnectionManager.getInstance().disConnection();
        XmppConnectionManager.getInstance().destroyConnection();
    }

    /** A phone number no test has used. */
    public static String newPhone() {
        // 10000000 plus a value in [0, 90000000) is always 8 digits, so the number has 11 digits
        // and starts with 139. Repeats are unlikely but possible.
        return "139" + (10000000 + new Random().nextInt(90000000));
    }

    /** Creates the account with the app's own AccountManager (result code 12 = created). */
    public static void register(String phone, String password) {
        int[] result = new int[1];
        AccountManager.getInstance().register(phone, password, code -> result[0] = code);
        // The result is read straight after the call, so the callback must already have run by
        // then.
        assertEquals(12, result[0]);
    }

    /** True when the XMPP server takes this password for this user (the app's login). */
    public static boolean canLogin(String phone, String password) throws Exception {
        try {
            if (!XmppConnectionManager.getInstance().isConnectioned()) {
                XmppConnectionManager.getInstance().connect();
            }
            XmppConnectionManager.getInstance().login(phone, password, true);
            return true;
        } catch (org.jivesoftware.smack.sasl.SASLErrorException e) {
            return false;
        } finally {
            disconnect();
        }
    }

    /** Runs the main looper until the background XMPP / HTTP work has posted what makes it true. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The condition gets 20 s; fail throws, so the loop cannot run past the deadline.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(50);
        }
    }
}
