/*
 * Runs the scanning activity under Robolectric against the stub server. Camera and location
 * permissions are granted, a back camera mounted at 90 degrees is registered, the network flag is
 * on and the Camera1 path is chosen. setUp also clears the location manager singleton and the
 * event bus map and makes RxJava's IO work run inline, so each test starts without static state
 * left by an earlier one; tearDown removes the scheduler override. open builds the activity, makes
 * its preview surface available and advances the main looper past the decoding warm-up. Tests then
 * feed camera frames, or call the decoder singleton's dispatch and notify methods directly, and
 * read started intents, sticky bus values, views and camera parameters.
 */
package com.priberio.lzwc.activities;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.priberio.CameraFrames.feedQr;
import static com.priberio.CameraFrames.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.priberio.CameraFrames;
import com.priberio.lzwc.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.error.AuthenticErrorActivity;
import com.priberio.lzwc.ui.activities.CameraConfigActivity;
import com.priberio.lzwc.ui.activities.ScanResultsActivity;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.widget.AuthenticProgress;
import com.priberio.lzwc.widget.dialog.ScanModeNotMatchDialog;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/** The other version's scanner, started directly: the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class ScanningActivityTest {

    /**
     * The test application, set in setUp and used to grant permissions, get the broadcast manager
     * and read the latest popup.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty("priberio.scanBaseUrl", StubServer.BASE_URL);
        // Only a bind failure is ignored, so any other startup error still fails the class.
        try { StubServer.start(); } catch (java.net.BindException e) { /* started by another test class */ }
    }

    @Before
    public void setUp() {
        // The location manager's static instance is cleared so no instance from an earlier test is
        // reused.
        ReflectionHelpers.setStaticField(com.priberio.lzwc.managers.LocationManager.class, "instance", null);
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        SDKManager.getInstance().initialize(app);
        // With the inline scheduler, initialisation's request has already run. Idling delivers its
        // response before any activity is built.
        shadowOf(getMainLooper()).idle();
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        ShadowCamera.addCameraInfo(0, info);
        Constants.NetInfo.isHaveNet = true;
        // Selects the Camera1 path, whose Camera object the tests reach through scanManager and
        // whose parameters hold the flash mode.
        CameraConfiguration.isUseCamera2 = false;
        // Every media source reports a 200 ms duration with no preparation delay, so any sound the
        // screen loads can be prepared under the shadow player.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(com.priberio.lib.event.LiveBus.class, "liveDataMap")).clear();
    }

    @After
    public void tearDown() {
        // Removes the inline scheduler so later classes get the normal IO scheduler.
        RxJavaPlugins.reset();
    }

    @Test
    public void tabsFlashlightAndLicence() {
        ScanningActivity activity = open();
        activity.findViewById(R.id.authenticTab).performClick();
        assertEquals(ScanType.authenticIdentification, ImageDecode1.getInstance().getScanType());
        // The authentication tab sets its mode and shows the progress container. The QR tab
        // instead shows the scan line.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressContainer).getVisibility());
        activity.findViewById(R.id.qrTab).performClick();
        assertEquals(ScanType.qr, ImageDecode1.getInstance().getScanType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.scanLine).getVisibility());

        View flashlight = activity.findViewById(R.id.flashlightButton);
        flashlight.performClick();
        // The flash mode is read from the camera's parameters, so the button has to set it on the
        // Camera object itself.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(activity).getParameters().getFlashMode());
        flashlight.performClick();
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera(activity).getParameters().getFlashMode());

        // a read QR code ends at the licence check (10003)
        feedQr(camera(activity), "https://s.codeportal.example/p?id=7");
        // Polls until the message view contains the text the licence error shows.
        assertTrue(waitFor(() -> ((TextView) activity.findViewById(R.id.messageText)).getText().toString().contains("授权")));
    }

    @Test
    public void resultsPastTheLicenceCheck() {
        ScanningActivity activity = open();
        activity.findViewById(R.id.qrTab).performClick();
        feedQr(camera(activity), null);
        // a link of the own scan server gets the phone's parameters
        dispatch(ScanType.qr, StubServer.BASE_URL + "p?id=7");
        assertEquals(ScanResultsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        String ip = LiveBus.getDefault().stickySubscribe("key_activity_web_scan_info", ScanCodeShowInfo.class).getValue().getIp();
        // The result page gets its data through a sticky bus value under
        // key_activity_web_scan_info. A link on the stub's own host has userid=-1 and the device
        // model appended after its query.
        assertTrue(ip, ip.startsWith(StubServer.BASE_URL + "p?id=7&userid=-1&model="));

        ImageDecode1.getInstance().notifyResultCode(10007, "copy", ScanType.authenticIdentification.getValue());
        shadowOf(getMainLooper()).idle();
        // Code 10007 in authentication mode opens the authentication error screen.
        assertEquals(AuthenticErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        ImageDecode1.getInstance().notifyResultCode(10001, "mode", ScanType.authenticIdentification.getValue());
        shadowOf(getMainLooper()).idle();
        // Code 10001 shows the mode-mismatch dialog, found by its simple class name tag.
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag(ScanModeNotMatchDialog.class.getSimpleName()));
    }

    @Test
    public void authenticProgressFinishesBeforeTheResultPage() {
        ScanningActivity activity = open();
        activity.findViewById(R.id.authenticTab).performClick();
        feedQr(camera(activity), null);
        AuthenticProgress progress = activity.findViewById(R.id.qrProgress);
        // notifyAuthenticProgressing is called reflectively with a code and a mode. The progress
        // bar must then be active.
        ReflectionHelpers.callInstanceMethod(ImageDecode1.getInstance(), "notifyAuthenticProgressing",
                ReflectionHelpers.ClassParameter.from(String.class, "PRB0001"),
                ReflectionHelpers.ClassParameter.from(ScanType.class, ScanType.authenticIdentification));
        shadowOf(getMainLooper()).idle();
        assertTrue(progress.isActive());

        // past the check: success finishes the bar, then the result page opens
        ImageDecode1.getInstance().notifyResultCode(0, "s.codeportal.example/r?c=1", ScanType.authenticIdentification.getValue());
        // 2.5 s of main-looper time lets the bar finish and the delayed result page start.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(ScanResultsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        ScanCodeShowInfo info = LiveBus.getDefault().stickySubscribe("key_activity_web_scan_info", ScanCodeShowInfo.class).getValue();
        assertEquals("http://s.codeportal.example/r?c=1", info.getIp());
        assertEquals(ScanType.authenticIdentification, info.getScanType());
    }

    @Test
    public void closingReleasesTheLocationReceiverAndTheScanLine() {
        // LocalBroadcastManager keeps its receivers in the private mReceivers map. The map's size
        // before the activity exists is the baseline.
        Map<?, ?> receivers = ReflectionHelpers.getField(LocalBroadcastManager.getInstance(app), "mReceivers");
        int before = receivers.size();
        // This test skips open: setup alone runs create, start and resume, with no preview surface
        // and no frames.
        ActivityController<ScanningActivity> controller = Robolectric.buildActivity(ScanningActivity.class).setup();
        ScanningActivity activity = controller.get();
        View scanLine = activity.findViewById(R.id.scanLine);
        activity.findViewById(R.id.qrTab).performClick();
        activity.findViewById(R.id.tracingTab).performClick();
        activity.findViewById(R.id.qrTab).performClick();
        // QR mode twice: one scan line animation; closing the screen ends it and drops its location receiver
        assertEquals(1, CameraFrames.runningAnimations(scanLine));
        // Pause, stop and destroy run in that order, as the system drives them when the screen
        // closes.
        controller.pause().stop().destroy();
        assertEquals(0, CameraFrames.runningAnimations(scanLine));
        // The receiver count is back at the baseline, so the receiver registered for this activity
        // has been removed.
        assertEquals(before, receivers.size());
    }

    @Test
    public void developerPanelEditsZoomAndOpensCameraConfig() {
        // Developer verification runs before the activity is built, so the developer panel is
        // already visible when the screen is created.
        SDKManager.getInstance().verifyDeveloper("priberio-dev");
        ScanningActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.developPanel).getVisibility());
        activity.findViewById(R.id.tv_zoom).performClick();
        shadowOf(getMainLooper()).idle();
        // Idling lets the number editor dialog show. It is found by its tag and its view filled
        // in.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("NumberEditorDialog");
        ((EditText) dialog.getView().findViewById(R.id.et_number)).setText("150");
        dialog.getView().findViewById(R.id.tv_btn_confirm).performClick();
        // Confirming 150 stores it in the static current zoom.
        assertEquals(150, Constants.CURRENT_CAMERA_ZOOM);

        activity.findViewById(R.id.tv_zoom).performLongClick();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ((SeekBar) popup.getContentView().findViewById(R.id.sb_zoom)).setProgress(120);
        // A long click opens a popup holding a seek bar. Moving it to 120 updates the zoom label
        // at once, without any confirm step.
        assertEquals("Zoom: 120", ((TextView) activity.findViewById(R.id.tv_zoom)).getText().toString());

        activity.findViewById(R.id.cameraConfig).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(CameraConfigActivity.class.getName(), intent.getComponent().getClassName());
        // The camera config screen receives the current camera parameters as a string extra.
        assertNotNull(intent.getStringExtra(CameraConfigActivity.EXTRA_CAMERA_PARAMETER));
    }

    private ScanningActivity open() {
        ScanningActivity activity = Robolectric.buildActivity(ScanningActivity.class).setup().get();
        AutoFitTextureView preview = activity.findViewById(R.id.previewView);
        // The surface is made available by calling the listener directly with a 1080 by 1440 size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        // the preview callback starts decoding after its 2 s warm-up
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        return activity;
    }

    private static Camera camera(ScanningActivity activity) {
        // Reads the private scanManager field and takes its Camera through CameraFrames.
        return CameraFrames.camera(ReflectionHelpers.getField(activity, "scanManager"));
    }

    /** The decoder's result hand-off past the licence check (what handleDecodeResult calls). */
    private static void dispatch(ScanType scanType, String text) {
        DecodeResultInfo info = new DecodeResultInfo();
        info.setScanType(scanType);
        info.setText(text);
        ImageDecode1.getInstance().dispatchResult(info);
        // Idling runs the activity's handling of the dispatched result before the caller reads
        // what it started.
        shadowOf(getMainLooper()).idle();
    }
}
