/*
 * Exercises the scanning screen against a shadow Camera1 camera. It covers the mode tabs and
 * flashlight, QR and tracing results that lead to ScanResultsActivity, the message, dialog or page
 * for each decoder result code, the developer panel, a failing Camera2 open, location after code
 * 10004, and the release of resources on close. A stub HTTP server starts once per class, with its
 * base URL passed through a system property, and setUp resets process-wide singletons and static
 * flags so each test begins from the same static state. open() builds the activity, gives the
 * preview a surface and idles past the warm-up, while dispatch() pushes a result straight into
 * ImageDecode1 to step over the licence refusal.
 */
package com.priberio.lzwc.ui.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.priberio.CameraFrames.feed;
import static com.priberio.CameraFrames.feedQr;
import static com.priberio.CameraFrames.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.priberio.CameraFrames;
import com.priberio.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.widget.dialog.ScanModeNotMatchDialog;
import com.priberio.stub.ScanService;
import com.priberio.stub.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The scanning screen, its camera and decode chain, started directly: the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {

    /**
     * The Robolectric application, fetched again in each setUp and used for permissions,
     * preferences, system services and the latest popup.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // Set before the server starts and before any activity is built, so code that reads the
        // property gets the stub's base URL.
        System.setProperty("priberio.scanBaseUrl", StubServer.BASE_URL);
        StubServer.start();
    }

    @Before
    public void setUp() {
        // singletons of the app's one process: the location manager binds the Application it first sees
        ReflectionHelpers.setStaticField(com.priberio.lzwc.managers.LocationManager.class, "instance", null);
        // Turns developer mode off on the SDK singleton, so each test starts outside it whatever
        // an earlier test did.
        ReflectionHelpers.setField(SDKManager.getInstance(), "mDeveloperMode", false);
        // Work scheduled on Schedulers.io() runs at once on the calling thread, so its results are
        // present when the test idles the looper; tearDown removes the hook.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        // Granted before initialize and before any activity exists, so permission checks made
        // during setup pass.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SDKManager.getInstance().initialize(app);
        shadowOf(getMainLooper()).idle();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Describes camera 0 to the shadow as back facing with a 90 degree sensor orientation.
        ShadowCamera.addCameraInfo(0, info);
        // Static switches that this test class resets each time: network marked available and the
        // Camera1 path chosen, which tests that set isUseCamera2 depend on.
        Constants.NetInfo.isHaveNet = true;
        CameraConfiguration.isUseCamera2 = false;
        // the beep's raw resource, for the media player shadow
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    @After
    public void tearDown() {
        // Removes the trampoline io hook so RxJava's default schedulers return for other tests.
        RxJavaPlugins.reset();
    }

    @Test
    public void previewTabsAndFlashlight() {
        ScanningActivity activity = open();
        Camera camera = camera(activity);
        assertTrue(shadowOf(camera).isPreviewing());
        // the shadow camera lists only "auto" focus: the preview keeps a mode the camera lists
        assertEquals(Camera.Parameters.FOCUS_MODE_AUTO, camera.getParameters().getFocusMode());
        // Tracing is the mode the decoder reports before any tab is clicked.
        assertEquals(ScanType.tracing, ImageDecode1.getInstance().getScanType());

        // Tab y is expected to switch the decoder to QR and become selected; tab w switches it to
        // authentic identification and shows view b.
        activity.findViewById(R.id.y).performClick();
        assertEquals(ScanType.qr, ImageDecode1.getInstance().getScanType());
        assertTrue(activity.findViewById(R.id.y).isSelected());
        activity.findViewById(R.id.w).performClick();
        assertEquals(ScanType.authenticIdentification, ImageDecode1.getInstance().getScanType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.b).getVisibility());

        View flashlight = activity.findViewById(R.id.n);
        // Each click on n toggles the torch: the first click selects n and sets FLASH_MODE_TORCH,
        // and the second sets FLASH_MODE_OFF.
        flashlight.performClick();
        assertTrue(flashlight.isSelected());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        flashlight.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
    }

    @Test
    public void qrFrameIsDecodedAndItsLinkOpensTheResultPage() {
        ScanningActivity activity = open();
        // QR mode is chosen before the frame arrives.
        activity.findViewById(R.id.y).performClick();
        // the frame's QR code is read by ZXing; the licence check then stops it (10003)
        feedQr(camera(activity), "https://s.codeportal.example/p?id=7");
        // waitFor's result is asserted, so the test fails if message M0 never comes to contain
        // those characters.
        assertTrue(waitFor(() -> ((TextView) activity.findViewById(R.id.M0)).getText().toString().contains("授权")));

        // past the check: the decoded link goes on to the result page with the device parameters
        dispatch(ScanType.qr, "https://s.codeportal.example/p?id=7");
        // The link's own query already holds id=7, so the added device pairs follow with "&", and
        // only the prefix up to "model=" is fixed.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResultsActivity.class.getName(), next.getComponent().getClassName());
        ScanCodeShowInfo info = LiveBus.getDefault().stickySubscribe("key_activity_web_scan_info", ScanCodeShowInfo.class).getValue();
        assertTrue(info.getIp().startsWith("https://s.codeportal.example/p?id=7&userid=-1&model="));
    }

    @Test
    public void tracedCodeGoesThroughTheScanServiceToTheResultPage() {
        // Points the app at the stub scan service through the stored preference before the
        // activity is built.
        SpUtil.putString(app, "scan_service_url", ScanService.SERVICE_URL);
        ScanningActivity activity = open();
        // An empty frame is fed; the code itself arrives through the decoder's callback, which is
        // read by reflection, not from image data.
        feed(camera(activity), new byte[0]);
        String code = ScanService.code("PRB0001");
        ScanHelperCallback callback = ReflectionHelpers.getField(ImageDecode1.getInstance(), "helperCallback");
        // what the decoder reports for a read code, then hands on to DecodeResultDispose
        callback.onTraceSuccessCallback(code, 1, ScanType.tracing.getValue());
        shadowOf(getMainLooper()).idle();
        // Tab y is expected to stay disabled between the trace callback and the result page, and
        // to be enabled again at the end.
        assertFalse(activity.findViewById(R.id.y).isEnabled());
        // The dispatched text is the code with a suffix appended, yet the result URL must start
        // with "result?code=" followed by the bare code.
        dispatch(ScanType.tracing, code + "0.0.0.00850040.73.1.0006");
        // Moves the main looper clock ahead by 1.5 s so that delayed steps before the result page
        // starts have run.
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanResultsActivity.class.getName(), next.getComponent().getClassName());
        ScanCodeShowInfo info = LiveBus.getDefault().stickySubscribe("key_activity_web_scan_info", ScanCodeShowInfo.class).getValue();
        assertTrue(info.getIp().startsWith(ScanService.SERVICE_URL + "result?code=" + code));
        assertTrue(activity.findViewById(R.id.y).isEnabled());
    }

    @Test
    public void scanErrorStatesShowTheirMessageDialogOrPage() {
        ScanningActivity activity = open();
        feed(camera(activity), new byte[0]);
        ImageDecode1 decode = ImageDecode1.getInstance();
        TextView message = activity.findViewById(R.id.M0);
        // For each of these codes only message M0 is checked, and it must show the passed message
        // text unchanged.
        for (int state : new int[]{-1, 10002, 10003, 10009}) {
            decode.notifyResultCode(state, "message " + state, ScanType.tracing.getValue());
            shadowOf(getMainLooper()).idle();
            assertEquals("message " + state, message.getText().toString());
        }

        // 10007 in identification mode opens AuthenticErrorActivity instead of a message.
        decode.notifyResultCode(10007, "复制码", ScanType.authenticIdentification.getValue());
        shadowOf(getMainLooper()).idle();
        assertEquals(AuthenticErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // 10004 shows a dialog; it is dismissed so it no longer stands as the latest dialog.
        decode.notifyResultCode(10004, "获取定位信息失败", ScanType.tracing.getValue());
        shadowOf(getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // a tracing code read in anti-counterfeit mode: the dialog counts down, then tracing mode
        activity.findViewById(R.id.w).performClick();
        decode.notifyResultCode(10001, "鉴伪模式扫到溯源码", ScanType.authenticIdentification.getValue());
        shadowOf(getMainLooper()).idle();
        // The mismatch dialog's fragment tag is its class's simple name; waitFor then keeps
        // checking until the decoder is back in tracing mode.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(ScanModeNotMatchDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertTrue(waitFor(() -> ImageDecode1.getInstance().getScanType() == ScanType.tracing));
    }

    @Test
    public void developerPanelEditsParametersZoomAndCameraConfig() {
        // Verified before open(), so the activity is created in developer mode.
        SDKManager.getInstance().verifyDeveloper("priberio-dev");
        ScanningActivity activity = open();
        Camera camera = camera(activity);
        Camera.Parameters parameters = camera.getParameters();
        // Five ratios at indices 0 to 4, matching max-zoom 4; a ratio maps to its index, so 250
        // gives zoom "3" and 150 gives zoom "1".
        parameters.set("max-zoom", "4");
        parameters.set("zoom-ratios", "100,150,200,250,300");
        camera.setParameters(parameters);

        // number editor: the zoom value goes to the constants and the camera
        activity.findViewById(R.id.W0).performClick();
        confirmNumber(activity, "250");
        assertEquals(250, Constants.CURRENT_CAMERA_ZOOM);
        assertEquals("3", camera.getParameters().get("zoom"));
        // B0 is expected to edit SIZE_RATE through the same number editor.
        activity.findViewById(R.id.B0).performClick();
        confirmNumber(activity, "80");
        assertEquals(80, Constants.ScanInfo.SIZE_RATE);

        // zoom popup
        activity.findViewById(R.id.W0).performLongClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.X)).setProgress(150);
        assertEquals("1", camera.getParameters().get("zoom"));
        assertEquals("Zoom: 150", ((TextView) activity.findViewById(R.id.W0)).getText().toString());

        ((Switch) activity.findViewById(R.id.c0)).setChecked(true);
        assertTrue(CameraConfiguration.isUseCamera2);
        CameraConfiguration.isUseCamera2 = false;

        // H is expected to start CameraConfigActivity; built from that intent, it shows text that
        // starts with the API, camera and preview lines and includes the zoom index set earlier.
        activity.findViewById(R.id.H).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraConfigActivity.class.getName(), intent.getComponent().getClassName());
        CameraConfigActivity config = Robolectric.buildActivity(CameraConfigActivity.class, intent).setup().get();
        String shown = ((TextView) config.findViewById(R.id.camera_config_text)).getText().toString();
        assertTrue(shown, shown.startsWith("API: Camera1\nCamera: 0\nPreview: "));
        assertTrue(shown, shown.contains("zoom: 1"));
    }

    /**
     * With the timeout, a hang while closing after the failed open fails the test instead of
     * blocking the run.
     */
    @Test(timeout = 30000)
    public void camera2ThatCannotOpenLetsTheScreenClose() {
        // Robolectric's camera service has no Camera2 camera, so opening it throws
        CameraConfiguration.isUseCamera2 = true;
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class).setup();
        AutoFitTextureView preview = controller.get().findViewById(R.id.c);
        // Offering the surface makes the screen try to open the camera; the teardown that follows
        // must still reach destroyed.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        controller.pause().stop().destroy();
        assertTrue(controller.get().isDestroyed());
    }

    @Test
    public void baiduStandInFixReachesTheScanner() {
        ScanningActivity activity = open();
        feed(camera(activity), new byte[0]);
        android.location.LocationManager system = (android.location.LocationManager) app.getSystemService(android.content.Context.LOCATION_SERVICE);
        // Both providers are enabled and the network provider holds a last known fix at a fixed
        // point stamped with the current time.
        shadowOf(system).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(system).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(android.location.LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        shadowOf(system).setLastKnownLocation(android.location.LocationManager.NETWORK_PROVIDER, fix);

        // 10004 (no location) asks to restart locating; the Baidu stand-in answers with Android's fix
        ImageDecode1.getInstance().notifyResultCode(10004, "获取定位信息失败", ScanType.tracing.getValue());
        shadowOf(getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button is expected to restart locating; the fix then reaches
        // Constants.sScanLocationInfo, compared within 1e-6 degrees.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        assertEquals(31.2304, Constants.sScanLocationInfo.getLatitude(), 1e-6);
        assertEquals(121.4737, Constants.sScanLocationInfo.getLongitude(), 1e-6);
    }

    @Test
    public void closingReleasesTheCameraListenersTheLocationReceiverAndTheScanLine() {
        // LocalBroadcastManager's receiver map is read by reflection, and its size before the
        // activity exists is the baseline the closed screen must return to.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        int before = receivers.size();
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class).setup();
        ScanningActivity activity = controller.get();
        // Walks scanManager, mCameraAgent and agent to reach the preview callback, whose listener
        // fields must be null after destroy.
        Object agent = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(activity, "scanManager"), "mCameraAgent"), "agent");
        Object previewCallback = ReflectionHelpers.getField(agent, "previewCallback");
        assertNotNull(ReflectionHelpers.getField(previewCallback, "scanListener"));
        View scanLine = activity.findViewById(R.id.u);
        // y, x, y enters QR mode twice, yet exactly one scan-line animation may run on view u.
        activity.findViewById(R.id.y).performClick();
        activity.findViewById(R.id.x).performClick();
        activity.findViewById(R.id.y).performClick();
        // QR mode twice: one scan line animation; closing the screen ends it, drops its location
        // receiver and leaves no listener with the camera
        assertEquals(1, CameraFrames.runningAnimations(scanLine));
        controller.pause().stop().destroy();
        assertEquals(0, CameraFrames.runningAnimations(scanLine));
        assertEquals(before, receivers.size());
        assertNull(ReflectionHelpers.getField(previewCallback, "scanListener"));
        assertNull(ReflectionHelpers.getField(previewCallback, "callback"));
    }

    private ScanningActivity open() {
        // Builds the activity, then calls the preview's surface listener itself with a 1080x1440
        // texture, which is what lets the camera start in these tests.
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        AutoFitTextureView preview = activity.findViewById(R.id.c);
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        // the preview callback starts decoding after its 2 s warm-up
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static Camera camera(ScanningActivity activity) {
        // Reaches the Camera held inside the activity's scanManager field through CameraFrames.
        return CameraFrames.camera(ReflectionHelpers.getField(activity, "scanManager"));
    }

    /** The decoder's result hand-off past the licence check (what handleDecodeResult calls). */
    private static void dispatch(ScanType scanType, String text) {
        // Builds the result the decoder would pass on, runs it through the singleton's
        // dispatchResult, then drains the looper so posted steps such as starting the next
        // activity have run.
        DecodeResultInfo info = new DecodeResultInfo();
        info.setScanType(scanType);
        info.setText(text);
        ImageDecode1.getInstance().dispatchResult(info);
        shadowOf(getMainLooper()).idle();
    }

    private static void confirmNumber(ScanningActivity activity, String number) {
        // The first idle lets the click's dialog commit so findFragmentByTag finds it; the second
        // runs the work posted by confirming.
        shadowOf(getMainLooper()).idle();
        androidx.fragment.app.DialogFragment dialog = (androidx.fragment.app.DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("NumberEditorDialog");
        View view = dialog.getView();
        ((EditText) view.findViewById(R.id.et_number)).setText(number);
        view.findViewById(R.id.tv_btn_confirm).performClick();
        shadowOf(getMainLooper()).idle();
    }
}
