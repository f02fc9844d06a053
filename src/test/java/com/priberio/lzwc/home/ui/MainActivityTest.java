/*
 * Builds MainActivity against StubServer, a shadowed back camera and a licence range set by
 * reflection, and checks its scanning modes, drawer, network hint, Bluetooth button and back key.
 * setUp() clears state the JVM keeps between tests and makes RxJava's IO scheduler run work
 * synchronously on the subscribing thread; tearDown() undoes that hook and the range. Every test
 * starts from open(), which creates the activity, hands its preview a surface by hand and waits
 * out the decoder's warm-up. The range value set before open() decides which scanning modes the
 * screen offers.
 */
package com.priberio.lzwc.home.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.priberio.CameraFrames.feedQr;
import static com.priberio.CameraFrames.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.priberio.CameraFrames;
import com.priberio.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.bluetooth.activity.BlueToothActivity;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.error.AuthenticErrorActivity;
import com.priberio.lzwc.login.ui.LoginActivity;
import com.priberio.lzwc.login.ui.RegisterAccountByTelNumberActivity;
import com.priberio.lzwc.login.ui.ResetPasswordActivity;
import com.priberio.lzwc.setting.SettingActivity;
import com.priberio.lzwc.ui.activities.ScanResultsActivity;
import com.priberio.lzwc.wed.activity.WebActivity;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.WebType;
import com.priberio.stub.StubServer;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The other version's drawer scanner, started directly: the licence stays refused. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Set in setUp() from RuntimeEnvironment, which gives the application of the test being run.
     */
    private Application app;

    @BeforeClass
    public static void startServer() throws Exception {
        // The property points scan requests at StubServer and is set before any activity is built.
        System.setProperty("priberio.scanBaseUrl", StubServer.BASE_URL);
        try { StubServer.start(); } catch (java.net.BindException e) { /* started by another test class */ }
    }

    @Before
    public void setUp() {
        // Dropping the LocationManager singleton makes each test build a fresh one against its own
        // application.
        ReflectionHelpers.setStaticField(com.priberio.lzwc.managers.LocationManager.class, "instance", null);
        // Trampoline runs IO-scheduled work on the thread that subscribes, so it finishes before
        // the call that started it returns.
        RxJavaPlugins.setIoSchedulerHandler(s -> Schedulers.trampoline());
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // The SDK is initialised and the looper idled before the range is overwritten below, so
        // the override is the last write.
        SDKManager.getInstance().initialize(app);
        shadowOf(getMainLooper()).idle();
        // the range comes only with an accepted licence: "0" (all modes) is set here to try the screen past the check
        ReflectionHelpers.setField(SDKManager.getInstance(), "range", "0");
        // A single back camera with id 0 and orientation 90 is registered for the legacy Camera
        // API, which isUseCamera2 = false selects.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
        CameraConfiguration.isUseCamera2 = false;
        Constants.NetInfo.isHaveNet = true;
        // Every data source reports a 200 ms duration, so the shadow player accepts any sound the
        // screen sets.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
        SpUtil.putBoolean(app, "scan_guide_first", false);
        // state one JVM keeps between tests: the sticky events, the view model factory's Application
        // and ButterKnife's click debounce
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(LiveBus.class, "liveDataMap")).clear();
        ReflectionHelpers.setStaticField(androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        ReflectionHelpers.setStaticField(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
    }

    @After
    public void tearDown() {
        // Resetting restores the real IO scheduler for test classes that run later in this JVM.
        RxJavaPlugins.reset();
        // The range lives on a singleton, so it is cleared after each test rather than left for
        // the next.
        ReflectionHelpers.setField(SDKManager.getInstance(), "range", null);
    }

    @Test
    public void scanningModesLicenceResultsAndTimeout() {
        // range "1": no anti-counterfeit; QR mode shows the frame masks
        ReflectionHelpers.setField(SDKManager.getInstance(), "range", "1");
        // The range is set before open() so the screen is built with it; with "1" the
        // anti-counterfeit button is GONE.
        MainActivity activity = open();
        assertEquals(View.GONE, activity.findViewById(R.id.iv_btn_scan_mode_authentic).getVisibility());
        // The trace-code switch selects QR decoding, checked both on the decoder singleton and by
        // the QR mask showing.
        activity.findViewById(R.id.btn_trace_code_source_change).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(ScanType.qr, ImageDecode1.getInstance().getScanType());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.home_iv_qr_capture).getVisibility());

        // a read QR code ends at the licence dialog
        feedQr(CameraFrames.camera(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mViewModel"), "scanManager")),
                "https://s.codeportal.example/p?id=7");
        // waitFor polls the condition and returns false if it never holds; here it waits for the
        // licence dialog to be showing.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().dismiss();

        // past the check: a link opens the result page, a copied code (anti-counterfeit) the error page
        DecodeResultInfo qr = new DecodeResultInfo();
        qr.setScanType(ScanType.qr);
        qr.setText("https://s.codeportal.example/p?id=7");
        ImageDecode1.getInstance().dispatchResult(qr);
        shadowOf(getMainLooper()).idle();
        assertEquals(ScanResultsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The link also reaches the results page as the sticky LiveBus value under
        // key_activity_web_scan_info, read back here.
        assertEquals("https://s.codeportal.example/p?id=7",
                LiveBus.getDefault().stickySubscribe("key_activity_web_scan_info", ScanCodeShowInfo.class).getValue().getIp());
        // notifyResultCode with 10007 and the text "copy" in authenticIdentification mode makes
        // the screen start AuthenticErrorActivity.
        ImageDecode1.getInstance().notifyResultCode(10007, "copy", ScanType.authenticIdentification.getValue());
        shadowOf(getMainLooper()).idle();
        assertEquals(AuthenticErrorActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The flash is switched on here so the timeout below can be seen switching it off.
        activity.findViewById(R.id.iv_btn_flash_light_toggle).performClick();
        assertTrue(activity.findViewById(R.id.iv_btn_flash_light_toggle).isSelected());

        // four idle minutes stop the camera behind the information board; a tap scans again
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        View board = activity.findViewById(R.id.include_informationBoard);
        assertEquals(View.VISIBLE, board.getVisibility());
        assertFalse(activity.findViewById(R.id.iv_btn_flash_light_toggle).isSelected());
        // Tapping the board hides it again.
        board.performClick();
        assertEquals(View.GONE, board.getVisibility());
    }

    @Test
    public void unsupportedPhoneGetsNoCamera() {
        // With range "2" the hint shows the device-not-compatible text and the view model's
        // scanStarted stays false.
        ReflectionHelpers.setField(SDKManager.getInstance(), "range", "2");
        MainActivity activity = open();
        TextView hint = activity.findViewById(R.id.home_tv_hint);
        assertEquals(app.getString(R.string.device_not_compatible), hint.getText().toString());
        assertFalse((Boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mViewModel"), "scanStarted"));
    }

    @Test
    public void drawerShowsTheUserAndOpensItsPages() {
        // A stored user name makes the header show that name and the change-password button, and
        // hides the login button as INVISIBLE, which still takes the clicks performed below.
        SpUtil.putString(app, "key_user_name", "alice");
        MainActivity activity = open();
        View header = ((NavigationView) activity.findViewById(R.id.home_nav)).getHeaderView(0);
        assertEquals("alice", ((TextView) header.findViewById(R.id.home_tv_head_name)).getText().toString());
        assertEquals(View.VISIBLE, header.findViewById(R.id.home_btn_change_pwd).getVisibility());
        assertEquals(View.INVISIBLE, header.findViewById(R.id.home_btn_login).getVisibility());

        assertOpens(activity, header.findViewById(R.id.home_btn_change_pwd), ResetPasswordActivity.class);
        assertOpens(activity, header.findViewById(R.id.home_btn_login), LoginActivity.class);
        assertOpens(activity, header.findViewById(R.id.home_btn_register), RegisterAccountByTelNumberActivity.class);
        assertOpens(activity, header.findViewById(R.id.home_ll_setting), SettingActivity.class);
        // Both web items open WebActivity; which page it shows travels as the WebType in the
        // sticky key_activity_web_info value, compatibility here and call_me next.
        assertOpens(activity, header.findViewById(R.id.home_ll_compatibility), WebActivity.class);
        assertEquals(WebType.compatibility, LiveBus.getDefault().stickySubscribe("key_activity_web_info", WebShowInfo.class).getValue().getWebType());
        assertOpens(activity, header.findViewById(R.id.home_ll_call_me), WebActivity.class);
        assertEquals(WebType.call_me, LiveBus.getDefault().stickySubscribe("key_activity_web_info", WebShowInfo.class).getValue().getWebType());
        // The name is cleared so SpUtil holds no user name for tests that follow.
        SpUtil.putString(app, "key_user_name", "");
    }

    @Test
    public void networkLossAndReturnUpdateTheHint() {
        MainActivity activity = open();
        TextView hint = activity.findViewById(R.id.home_tv_hint);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A disconnected Wi-Fi network is made active and CONNECTIVITY_ACTION is broadcast; the
        // hint then shows the network error text.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(app.getString(R.string.network_error_please_check_network_settings), hint.getText().toString());

        // Once the active network is connected again, the same broadcast makes the hint INVISIBLE.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        assertEquals(View.INVISIBLE, hint.getVisibility());
    }

    @Test
    public void bluetoothButtonOpensTheBluetoothScreen() {
        MainActivity activity = open();
        activity.findViewById(R.id.home_ib_bluetooth).performClick();
        assertEquals(BlueToothActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void doubleBackExits() {
        MainActivity activity = open();
        // Both presses reuse one ACTION_DOWN event and no looper time passes between them, so the
        // second lands while the exit toast's prompt still applies.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(app.getString(R.string.one_more_click_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    private MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AutoFitTextureView preview = activity.findViewById(R.id.autoFitTextureView);
        // The preview surface is reported by hand with a 1080 by 1440 size so the camera path
        // starts under Robolectric; the null check lets a screen that sets no listener open too.
        if (preview.getSurfaceTextureListener() != null) {
            preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1440);
        }
        // the preview callback starts decoding after its 2 s warm-up
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        return activity;
    }

    /**
     * Clicks, lets 200 ms of main-looper time pass for any delayed start, then compares the next
     * started intent with screen; each call uses up one started intent, so the calls must follow
     * the clicks in order.
     */
    private static void assertOpens(MainActivity activity, View item, Class<?> screen) {
        item.performClick();
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
