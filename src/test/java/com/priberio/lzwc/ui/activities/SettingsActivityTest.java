/*
 * Drives the settings screen under Robolectric through its cache, update, page-link, Bluetooth and
 * developer-mode actions, and checks the views, dialogs, toasts, started intents and shadow system
 * services that result. Each test builds a fresh SettingsActivity after setUp has pointed the
 * network layer at the local stub server, so update checks and downloads are answered locally.
 * Network answers arrive on other threads, so tests alternate between running the main looper
 * (idle) and polling with waitUntil, which gives up after 15 s. The RetrofitManager,
 * VersionUpgradeManager, BluetoothManager and SDKManager singletons keep their state across calls
 * within a test.
 */
package com.priberio.lzwc.ui.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.priberio.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lzwc.managers.VersionUpgradeManager;
import com.priberio.lzwc.network.RetrofitManager;
import com.priberio.lzwc.widget.dialog.InstallDialog;
import com.priberio.stub.StubServer;
import com.qmuiteam.qmui.span.QMUITouchableSpan;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.UUID;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Application of the Robolectric environment; it supplies the system services, strings,
     * shadows and cache directory the tests use.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The stub server must be running before any activity is built, because update checks
        // start from the screens; both the system property and the Retrofit base URL point at it.
        StubServer.start();
        System.setProperty("priberio.gateway", StubServer.BASE_URL);
        RetrofitManager.getInstance().resetManagerApiBaseUrl(StubServer.BASE_URL);
        // as at the app's start (LaunchActivity)
        SDKManager.getInstance().initialize(app);
    }

    @Test
    public void clearCacheEmptiesTheCachesAndShowsWhatIsLeft() throws Exception {
        // A 40 KiB file (40 × 1024 = 40960 bytes) in a subfolder of the cache dir, so clearing
        // must reach nested files for the exists check below to pass.
        File cached = new File(app.getCacheDir(), "images/page.bin");
        cached.getParentFile().mkdirs();
        Files.write(cached.toPath(), new byte[40 * 1024]);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        TextView size = activity.findViewById(R.id.E0);
        // The pattern accepts 40.00KB to 49.99KB, which leaves room for whatever else sits in the
        // cache; the message argument shows the actual text on failure.
        assertTrue(size.getText().toString(), size.getText().toString().matches("4\\d\\.\\d\\dKB"));

        // R.id.K asks for confirmation first; clearing starts only from the positive button.
        activity.findViewById(R.id.K).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Clearing finishes through posted main-thread work, so the looper must run before the
        // file and the label are checked.
        idle();
        assertFalse(cached.exists());
        // An emptied cache reads "0K", not a KB value with decimals.
        assertEquals("0K", size.getText().toString());
    }

    @Test
    public void updateCheckOffersTheNewerVersionAndInstallsItsDownload() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.S).performClick();
        // The check is answered by the stub server on a network thread, so wait until the install
        // dialog is both created and shown.
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof InstallDialog && ShadowDialog.getLatestDialog().isShowing());
        InstallDialog dialog = (InstallDialog) ShadowDialog.getLatestDialog();
        assertEquals("V 2.4.0", text(dialog.findViewById(R.id.U0)));
        // A second screen built after the check shows the newer version in R.id.V0, so the check's
        // result outlives the first screen.
        SettingsActivity again = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.R) + ": 2.4.0", text(again.findViewById(R.id.V0)));

        // Download: Android's download service (stand-in ShadowHttpDownloadManager) fetches the offered file
        dialog.findViewById(R.id.e).performClick();
        // Single-slot array, because the lambda can only assign through an effectively final
        // reference.
        Intent[] install = new Intent[1];
        // The install intent is started only once the download has completed, so it is polled for.
        waitUntil(() -> (install[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertEquals("content://com.priberio.fileprovider/updates/com.qccvas.org.quantumcloudyards.new.apk/com.priberio-2.4.0.apk",
                install[0].getData().toString());
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(DownloadManager.class));
        DownloadManager.Request request = null;
        // The test does not know the download id, so it probes ids 0 to 99 and keeps the first one
        // with a recorded request.
        for (long id = 0; id < 100 && request == null; id++) {
            request = downloads.getRequest(id);
        }
        // The request's destination path is where the downloaded file was written.
        File apk = new File(shadowRequest(request).getDestination().getPath());
        try (InputStream served = new URL(StubServer.BASE_URL + "files/com.priberio-2.4.0.apk").openStream()) {
            // The saved file must match, byte for byte, what the stub serves under the same name.
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
        assertFalse(dialog.isShowing());
    }

    /**
     * The download keeps failing: three retries, the failure toast only when the last retry fails
     * too, no install, and the download button offered again.
     */
    @Test
    public void updateDownloadFailureWaitsForTheLastRetryAndOffersTheDownloadAgain() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        activity.findViewById(R.id.S).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof InstallDialog && ShadowDialog.getLatestDialog().isShowing());
        // Captured while the stub is still up, since the update offer itself came from it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        StubServer.stop();
        // The expected toast is the file name followed directly by "apk" and a fixed message, as
        // one string.
        String failed = "com.priberio-2.4.0.apkapk下载失败，请重试";
        // Backlog 50 on loopback only; each accept waits at most 15 s (setSoTimeout), so a missing
        // retry fails with a SocketTimeoutException instead of hanging.
        try (ServerSocket files = new ServerSocket(18080, 50, InetAddress.getByName("127.0.0.1"))) {
            files.setSoTimeout(15000);
            dialog.findViewById(R.id.e).performClick();
            // The first three requests get a 500 at once, and each should trigger a retry.
            for (int i = 0; i < 3; i++) {
                refuse(files.accept());
            }
            // The fourth request is held open; while it is unanswered, about 300 ms of looper runs
            // (6 × 50 ms) must not produce the failure toast.
            try (Socket last = files.accept()) {
                for (int i = 0; i < 6; i++) {
                    idle();
                    Thread.sleep(50);
                }
                assertFalse(failed.equals(ShadowToast.getTextOfLatestToast()));
                // Only refusing the last request should bring the toast.
                refuse(last);
                waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
            }
        }
        // Four requests in total: the first attempt plus three retries.
        assertEquals(4, shadowOf((DownloadManager) app.getSystemService(DownloadManager.class)).getRequestCount());
        // The download button is visible again so the download can be restarted.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.e).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Answers a download request with a server error. */
    private static void refuse(Socket request) throws IOException {
        // Reads and discards header lines up to the blank line that ends them, or the end of the
        // stream, so the answer is written only after the whole request head has arrived.
        BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream()));
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
        }
        // Content-Length 0 and Connection: close tell the client there is no body and the socket
        // will not be reused.
        request.getOutputStream().write("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes());
        request.close();
    }

    @Test
    public void updateCheckSaysLatestWhenNothingIsNewerAndStaysQuietWhenTheServerIsDown() throws Exception {
        // Makes the installed version equal to the one the stub offers (2.4.0), so nothing is
        // newer.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.4.0";
        boolean[] checked = {false};
        // Runs a check and waits for its callback before the screen is built, so R.id.V0 is filled
        // from a finished check.
        VersionUpgradeManager.getInstance().refreshListener((upgrade, data) -> checked[0] = true, "test");
        waitUntil(() -> checked[0]);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(app.getString(R.string.f0), text(activity.findViewById(R.id.V0)));

        activity.findViewById(R.id.S).performClick();
        // A manual check with nothing newer shows the R.string.g toast.
        waitUntil(() -> app.getString(R.string.g).equals(ShadowToast.getTextOfLatestToast()));

        // server down: no answer, so neither the toast nor the dialog; the check retries later
        RetrofitManager.getInstance().resetManagerApiBaseUrl("http://127.0.0.1:1/");
        // The previous line points the API at port 1 on loopback, which normally refuses
        // connections, so the check fails fast instead of timing out; the toast count is taken
        // before the click to compare after the wait.
        int toasts = ShadowToast.shownToastCount();
        try {
            activity.findViewById(R.id.S).performClick();
            // About 2 s (40 × 50 ms) for the failure to arrive and be handled on the main thread.
            for (int i = 0; i < 40; i++) {
                Thread.sleep(50);
                idle();
            }
        } finally {
            // Restored in finally so that a failed assertion cannot leave the shared manager on
            // the dead address.
            RetrofitManager.getInstance().resetManagerApiBaseUrl(StubServer.BASE_URL);
        }
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog() instanceof InstallDialog);
        // A failed check does not mark an upgrade as available.
        assertFalse(VersionUpgradeManager.getInstance().isUpgradeAvailable());
    }

    @Test
    public void pagesOpenTheManualCompatibilityAgreementAndContactPages() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Each entry starts a screen; openedTitle builds that screen from the started intent and
        // reads its title.
        assertEquals(app.getString(R.string.U), openedTitle(() -> activity.findViewById(R.id.R).performClick()));
        assertEquals(app.getString(R.string.w), openedTitle(() -> activity.findViewById(R.id.L).performClick()));
        TextView agreement = activity.findViewById(R.id.Q0);
        // The agreement text holds clickable spans; sorting them by start offset makes links[0]
        // the earliest link in the text, whatever order getSpans returns.
        QMUITouchableSpan[] links = ((Spanned) agreement.getText()).getSpans(0, agreement.length(), QMUITouchableSpan.class);
        Arrays.sort(links, (a, b) -> ((Spanned) agreement.getText()).getSpanStart(a) - ((Spanned) agreement.getText()).getSpanStart(b));
        // Spans are clicked directly, with the text view as the widget, as a touch on the link
        // would do.
        assertEquals(app.getString(R.string.J), openedTitle(() -> links[0].onClick(agreement)));
        assertEquals(app.getString(R.string.L), openedTitle(() -> links[1].onClick(agreement)));
        assertEquals(app.getString(R.string.D), openedTitle(() -> activity.findViewById(R.id.M).performClick()));
    }

    @Test
    public void bluetoothAsksForWhatIsMissingThenConnectsAndShowsTheDevice() throws Exception {
        LocationManager location = (LocationManager) app.getSystemService(LocationManager.class);
        BluetoothAdapter adapter = app.getSystemService(android.bluetooth.BluetoothManager.class).getAdapter();
        // Bluetooth starts off so the open-Bluetooth step can be reached later.
        shadowOf(adapter).setEnabled(false);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity activity = controller.get();
        // The steps below clear one blocker at a time, and each click's alert names the one still
        // in the way.
        View bluetooth = activity.findViewById(R.id.J);

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        assertEquals(app.getString(R.string.P), alertMessageAfterClick(bluetooth));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With both the GPS and network providers off, location counts as disabled even though the
        // permission is granted.
        assertEquals(app.getString(R.string.I), alertMessageAfterClick(bluetooth));
        // GPS alone is enough to pass the location check.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        assertEquals(app.getString(R.string.n), alertMessageAfterClick(bluetooth));
        // refused with a rationale allowed: the dialog that leads to the app's settings
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.BLUETOOTH_CONNECT, true);
        // Feeds a denial of both Bluetooth permissions straight to the activity under request code
        // 10001; with a rationale allowed, the activity must show the dialog carrying R.string.N.
        activity.onRequestPermissionsResult(10001, new String[]{Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN},
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        Dialog rationale = ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing() && findByText(rationale.getWindow().getDecorView(), app.getString(R.string.N)) != null);
        rationale.dismiss();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);

        // Bluetooth off: the open-Bluetooth dialog turns it on
        bluetooth.performClick();
        Dialog open = ShadowDialog.getLatestDialog();
        // Pressing R.string.T in the open-Bluetooth dialog enables the adapter and shows the
        // R.string.l toast.
        findByText(open.getWindow().getDecorView(), app.getString(R.string.T)).performClick();
        idle();
        assertTrue(adapter.isEnabled());
        assertEquals(app.getString(R.string.l), ShadowToast.getTextOfLatestToast());

        // the search lists the device that advertises nearby
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("A1+ scanner");
        // The shadow LE scanner reports this device, at RSSI -50, to a scan that starts later.
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0));
        bluetooth.performClick();
        // With every requirement met, the click starts the search screen, which is built from that
        // intent so that its scan runs.
        Intent searchIntent = shadowOf(app).getNextStartedActivity();
        BluetoothSearchActivity search = Robolectric.buildActivity(BluetoothSearchActivity.class, searchIntent).setup().get();
        idle();
        RecyclerView list = search.findViewById(R.id.bluetooth_devices);
        // row lays out the list so its first item exists; it shows the device name and the
        // R.string.y status.
        assertEquals("A1+ scanner", text(row(list).findViewById(R.id.K0)));
        assertEquals(app.getString(R.string.y), text(row(list).findViewById(R.id.r0)));

        // a tap connects: the device answers with its data service, then reports its voltage
        row(list).performClick();
        // Tapping the row starts a connection and shows a dialog that stays until the device is
        // connected.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The GATT client that the tap opened on the device.
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        // The device answers service discovery with this service, which carries the data
        // characteristic used for notifications and writes.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic data = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(data);
        shadowOf(gatt).addDiscoverableService(service);
        // Reports a successful connection; the app then goes on to the device's services.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        idle();
        // A second pass runs the work that the first pass posts.
        idle();
        assertEquals("00:11:22:33:44:55", BluetoothManager.getInstance().getConnectedDevice().getAddress());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(app.getString(R.string.B), text(row(list).findViewById(R.id.r0)));
        // A notification from the data characteristic carrying a voltage line that ends in CRLF;
        // the info page shows it later as "3.92V".
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, data, "{voltage:3.92}\r\n".getBytes());
        idle();

        // a tap on the connected device opens its page
        row(list).performClick();
        // Once connected, the same tap starts the device info screen instead of connecting again.
        Intent infoIntent = shadowOf(app).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(BluetoothDeviceInfoActivity.class, infoIntent).setup().get();
        assertEquals("A1+ scanner", text(info.findViewById(R.id.T0)));
        assertEquals("3.92V", text(info.findViewById(R.id.m0)));

        // the connection drops: the device page closes and the settings status is reset
        controller.pause().resume();
        // After the pause and resume just before, the settings screen is refreshed and shows the
        // connected device's name in R.id.o0.
        assertEquals("A1+ scanner", text(activity.findViewById(R.id.o0)));
        // The disconnect clears the manager's connected device, finishes the open info page and
        // puts R.id.o0 back to R.string.f0.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
        idle();
        assertNull(BluetoothManager.getInstance().getConnectedDevice());
        assertTrue(info.isFinishing());
        assertEquals(app.getString(R.string.f0), text(activity.findViewById(R.id.o0)));
    }

    @Test
    public void developerModeOpensOnlyWithTheDeveloperPassword() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The starting mode is recorded because the SDK singleton may already have it set; a wrong
        // password must leave it as it was.
        boolean before = SDKManager.getInstance().isDeveloperMode();
        enterDeveloperPassword(activity, "123456");
        assertEquals(before, SDKManager.getInstance().isDeveloperMode());

        // The right password turns developer mode on, shows a toast and leaves the auth status
        // false.
        enterDeveloperPassword(activity, "priberio-dev");
        assertTrue(SDKManager.getInstance().isDeveloperMode());
        assertEquals("调试模式开启", ShadowToast.getTextOfLatestToast());
        assertFalse(SDKManager.getInstance().getAuthStatus());
    }

    private void enterDeveloperPassword(SettingsActivity activity, String password) {
        // A long press on R.id.s opens the password dialog; the first EditText in it receives the
        // password.
        activity.findViewById(R.id.s).performLongClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((EditText) findByClass(dialog, EditText.class)).setText(password);
        // The button is found by its exact label.
        findByText(dialog, "校验").performClick();
        // Runs posted work, so the check's outcome (mode and toast) is in place when the caller
        // asserts.
        idle();
    }

    /**
     * Runs the click, builds whatever activity it started from that intent and returns the text of
     * its R.id.T0 title; if nothing was started, the intent is null and the call fails.
     */
    private String openedTitle(Runnable click) throws Exception {
        click.run();
        Intent intent = shadowOf(app).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(screen, intent).setup().get();
        return text(page.findViewById(R.id.T0));
    }

    /**
     * Clicks, reads the message of the AlertDialog that opened and dismisses it so the next click
     * starts fresh; any other dialog type fails the cast.
     */
    private String alertMessageAfterClick(View view) {
        view.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        String message = text(dialog.findViewById(android.R.id.message));
        dialog.dismiss();
        return message;
    }

    /**
     * Measures and lays out the list at 1080 × 1920 so the adapter's items are bound to child
     * views, then returns the first one; without a layout pass a RecyclerView has no children.
     */
    private static View row(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.getChildAt(0);
    }

    /**
     * Depth-first search for the first TextView, buttons included, whose text equals the string
     * exactly; returns null when nothing matches.
     */
    private static View findByText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first walk, matching the first view that is an instance of the type,
     * subclasses included.
     */
    private static View findByClass(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findByClass(((ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The request's shadow exposes its destination URI, which DownloadManager.Request itself
     * offers no getter for.
     */
    private static ShadowDownloadManager.ShadowRequest shadowRequest(DownloadManager.Request request) {
        return Shadow.extract(request);
    }

    /**
     * Assumes a TextView; any other view fails the cast.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void idle() {
        // Runs every task queued on the main looper, including UI updates posted from network
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs posted work until the condition holds (network answers arrive on other threads). */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Polls every 50 ms, running the main looper between checks, and fails with "timed out"
        // once 15 s have passed without the condition.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            idle();
        }
    }
}
