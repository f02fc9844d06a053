/*
 * Runs the main scanning screen: it lays out an edge-to-edge camera preview, forwards lifecycle
 * and button events to MainViewModel, and reacts to that model's LiveData streams to switch
 * between trace, authentic and QR modes, draw the detected code area, show hints and open result
 * or web screens. Scanning starts when a compatibility result arrives, which onResume, a returning
 * network and the camera permission result all request. It stops in onPause, on timeout, when the
 * device is reported incompatible, or before the drawer opens another screen. A successful trace
 * or authentic result posts a sticky LiveBus event and starts ScanResultsActivity, and the
 * resultShown flag blocks further results and code-area drawing until the next onResume.
 */
package com.priberio.lzwc.home.ui;

import android.Manifest.permission;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.core.widget.PopupWindowCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.android.material.navigation.NavigationView;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.priberio.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.model.ScanInfo;
import com.priberio.decode.scan.result.test.TestInfo;
import com.priberio.decode.utils.FullScreenHelper;
import com.priberio.lib.event.LiveBus;
import com.priberio.lzwc.managers.LocationManager;
import com.priberio.lib.ui.listener.PerfectClickListener;
import com.priberio.lib.ui.widget.ScanHelperSurfaceView;
import com.priberio.lib.utils.FileUtil;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.base.activity.AbsActivity;
import com.priberio.lzwc.bluetooth.activity.BlueToothActivity;
import com.priberio.lzwc.error.AuthenticErrorActivity;
import com.priberio.lzwc.global.broadcast.NetworkChangeReceiver;
import com.priberio.lzwc.global.model.NetState;
import com.priberio.lzwc.home.model.CodeFigureInfo;
import com.priberio.lzwc.home.model.LoginInfo;
import com.priberio.lzwc.home.model.MarqueeViewInfo;
import com.priberio.lzwc.home.model.PhoneCompatibility;
import com.priberio.lzwc.home.model.QccResultInfo;
import com.priberio.lzwc.home.model.QccResultState;
import com.priberio.lzwc.home.model.QrResultInfo;
import com.priberio.lzwc.home.model.QrResultState;
import com.priberio.lzwc.home.model.ScanHelperCodeAreaBean;
import com.priberio.lzwc.home.viewmodel.MainViewModel;
import com.priberio.lzwc.utils.Vibrate;
import com.priberio.lzwc.utils.Voice;
import com.priberio.lzwc.login.ui.LoginActivity;
import com.priberio.lzwc.login.ui.RegisterAccountByTelNumberActivity;
import com.priberio.lzwc.login.ui.ResetPasswordActivity;
import com.priberio.lzwc.setting.SettingActivity;
import com.priberio.lzwc.utils.LaunchPermissionSettingsHelper;
import com.priberio.lzwc.utils.download.DownloadAppUtil;
import com.priberio.lzwc.ui.activities.ScanResultsActivity;
import com.priberio.lzwc.wed.activity.WebActivity;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.WebType;
import com.priberio.lzwc.widget.customs.CodeVerificationProgressViewV2;
import com.priberio.lzwc.widget.customs.ScanGuideView;
import com.priberio.lzwc.widget.dialog.NumberEditorDialog;
import com.priberio.lzwc.widget.marquee.MarqueeView;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * mViewModel, mContext, tag, activityJumps, onExit and the initViews and dataObserver hooks are
 * not declared here and come from AbsActivity. The navigation-item callback only returns true
 * without acting.
 */
public class MainActivity extends AbsActivity<MainViewModel>
        implements NavigationView.OnNavigationItemSelectedListener {

    private String simpleClassName = MainActivity.class.getSimpleName();

    @BindView(R.id.autoFitTextureView)
    AutoFitTextureView mAutoFitTextureView;
    @BindView(R.id.include_informationBoard)
    ConstraintLayout mInformationBoard;
    @BindView(R.id.home_tv_hint)
    TextView mTvHint;
    @BindView(R.id.btn_trace_code_source_change)
    Button mTraceCodeSourceChangeBtn;
    @BindView(R.id.home_ib_bluetooth)
    ImageButton mIbBluetooth;
    @BindView(R.id.iv_trace_code_source_change)
    View mTraceCodeSourceChangeView;
    @BindView(R.id.iv_btn_scan_mode_authentic)
    ImageView mScanModeAuthenticIvBtn;
    @BindView(R.id.iv_btn_scan_mode_trace)
    ImageView mScanModeTraceIvBtn;
    @BindView(R.id.home_tv_authentic)
    TextView mScanModeAuthenticTv;
    @BindView(R.id.tv_scan_mode_source)
    TextView mScanModelTraceTv;
    @BindView(R.id.iv_btn_flash_light_toggle)
    ImageView mIvBtnFlashLightToggle;
    /**
     * The four masks and the QR capture frame are shown together only in QR mode. The top and
     * bottom masks also take taps that ask for a refocus.
     */
    @BindView(R.id.home_iv_left_mask)
    ImageView mIvLeftMask;
    @BindView(R.id.home_iv_right_mask)
    ImageView mIvRightMask;
    @BindView(R.id.iv_top_mask)
    ImageView mTopMask;
    @BindView(R.id.iv_bottom_mask)
    ImageView mBottomMask;
    @BindView(R.id.home_iv_qr_capture)
    ImageView mIvQrCapture;
    @BindView(R.id.home_marrquee_view)
    MarqueeView mQccMarqueeView;
    @BindView(R.id.home_marrquee_view_qr)
    MarqueeView mQrMarqueeView;
    @BindView(R.id.home_nav)
    NavigationView mHomeNavigationView;
    @BindView(R.id.home_dl)
    DrawerLayout mHomeDrawerLayout;
    @BindView(R.id.home_ib_help)
    ImageButton mIbHelp;

    /**
     * Created and prepared in onCreate through initData and released in onDestroy; it is played
     * together with vibrate as success feedback.
     */
    private Voice voice;
    private Vibrate vibrate;

    // 是否已兼容性检测完成并支持
    private boolean compatible;
    /**
     * True while a showHint message is on screen. It keeps a second call from posting another 3 s
     * hide, so the first timer hides the line even if a later message replaced its text.
     */
    private boolean hintShowing;
    /**
     * Kept so showLocationDialog can refuse to open a second dialog while one is still showing.
     */
    private AlertDialog locationDialog;
    /**
     * Request code for the location request made from the location dialog;
     * onRequestPermissionsResult matches on it to toast when either permission is refused.
     */
    private final int locationPermissionCode = 10001;
    /**
     * Non-null once the guide has been shown; while it is showing, QCC results are dropped by the
     * result observer.
     */
    private PopupWindow guidePopup;

    /**
     * Drawer header controls looked up in initViews; the login observer switches which of them are
     * visible.
     */
    private Button loginButton, registerButton, changePwdButton;
    private TextView headNameText;

    /**
     * Package-private so FocusViewHideListener can hide it after its animation; assigned in
     * initViews.
     */
    View focusView;
    /**
     * Transparent surface drawn over the preview; it draws the detected code area and the success
     * animations, and turns taps into refocus requests.
     */
    private ScanHelperSurfaceView scanHelperView;
    private CodeVerificationProgressViewV2 verificationProgressView;

    /**
     * Looked up in initViews; the distance warning follows the text LiveData and the flash
     * suggestion follows the tip LiveData.
     */
    private TextView distanceWarningText, flashSuggestionText;

    private Disposable timerDisposable;
    /**
     * Registered in onCreate through initData and unregistered in onDestroy, so each activity
     * instance registers and releases its own receiver.
     */
    private NetworkChangeReceiver networkReceiver;

    /**
     * Set when a trace or authentic result has opened the result screen and cleared in onResume.
     * While it is true, further QCC successes and code-area updates are ignored, so a burst of
     * identical results opens one screen.
     */
    private boolean resultShown = false;

    /**
     * Held in a field and registered in dataObserver; it dispatches QCC results by scan type and
     * state. A result is dropped when it is null or while the guide popup is showing, and a
     * location error only opens the location dialog without touching the scan UI.
     */
    private Observer<QccResultInfo> qccResultObserver = new Observer<QccResultInfo>() {
        @Override
        public void onChanged(@Nullable QccResultInfo codeResult) {
            onQccChanged(codeResult);
        }

        public void onQccChanged(@Nullable QccResultInfo code) {
            if (code == null) return;
            if (guidePopup != null && guidePopup.isShowing()) return;
            ScanType scanType = code.getScanType();
            QccResultState state = code.getQccResultState();
            String info = code.getResult();

            if (state == QccResultState.error_location) {
                showLocationDialog();
                return;
            }
            resetScanUi();
            // Trace mode: ok opens the result screen, error_s_a moves to authentic mode, and the
            // two hint states show text; any other state is ignored here.
            if (scanType == ScanType.tracing) {
                switch (state) {
                    case ok:
                        // The resultShown check keeps a second ok that arrives before the result
                        // screen opens from vibrating and launching again; the progress view is
                        // completed either way.
                        if (scanHelperView != null && !resultShown) {
                            scanHelperView.drawCodeAreaOnTraceSuccess();
                            vibrate.vibrate();
                            voice.play();
                            handleQccResult(code);
                        }
                        if (verificationProgressView != null)
                            verificationProgressView.complete();
                        break;
                    case error_s_a: // 鉴伪码
                        // The on-screen mode controls change only in the scan-type observer, not
                        // here. resetDecode restarts decoding for the new mode, and the progress
                        // bar is set back to 0 before complete() runs below.
                        if (scanHelperView != null && !resultShown) {
                            scanHelperView.drawCodeAreaOnTraceSuccess();
                            vibrate.vibrate();
                            voice.play();
                            showHint("发现鉴伪码；自动切换到鉴伪模式" + " ,重新扫描");
                            mViewModel.switchScanType(ScanType.authenticIdentification);
                            mViewModel.resetDecode();
                            verificationProgressView.setProgress(0);
                        }
                        if (verificationProgressView != null)
                            verificationProgressView.complete();
                        break;
                    case request_er:
                        showHint(info);
                        break;
                    // Trace mode shows a fixed network-failure text here, while authentic mode
                    // shows the server's own text for the same state.
                    case error_scan_server:
                        showHint("网络请求失败");
                        break;
                }
            } else {
                // 鉴伪模式：按结果状态分发
                switch (state) {
                    case ok:
                        // Same guard as the trace case: feedback, a full progress bar and the
                        // result screen happen only once per resume.
                        if (scanHelperView != null && !resultShown) {
                            vibrate.vibrate();
                            voice.play();
                            scanHelperView.drawCodeAreaOnAuthenticationSuccess();
                            verificationProgressView.setProgress(100);
                            handleQccResult(code);
                        }
                        break;
                    // Only this hint case also restarts decoding. error_scan_server and
                    // error_exception show the text and leave the decoder state as it is.
                    case request_er:
                        showHint(info);
                        mViewModel.resetDecode();
                        break;
                    case error_scan_server:
                        showHint(info);
                        break;
                    // Intermediate result: only the progress bar moves, to the percentage in
                    // CodeFigureInfo; without a CodeFigureInfo the bar stays where it was.
                    case ok_scan_resulted:
                        CodeFigureInfo data = code.getCodeFigureInfo();
                        if (data == null) break;
                        if (verificationProgressView != null) {
                            verificationProgressView.setProgress(data.getPercent());
                        }
                        break;
                    // A trace code was seen in authentic mode. The model is asked to switch to
                    // tracing, and unlike the reverse case in trace mode no resetDecode follows.
                    case error_a_s:
                        showHint(getResources().getString(R.string.scanning_trace_code_and_switch_to_trace_mode_please_retry_scan));
                        mViewModel.switchScanType(ScanType.tracing);
                        break;
                    // Key and network errors use showNetworkError, whose text stays until a
                    // net-state or SDK-info update hides it, instead of the 3 s hint.
                    case error_key:
                        showNetworkError(info);
                        break;
                    case error_net:
                        showNetworkError(getResources().getString(R.string.network_error_please_check_network_settings));
                        break;
                    case error_exception:
                        showHint(info);
                        break;
                    // Decoding is paused and AuthenticErrorActivity is opened unless
                    // isAuthenticError reports true; nothing in this branch resumes decoding.
                    case copy_code:
                        mViewModel.pauseDecode();
                        if (!isAuthenticError()) {
                            Intent intent = new Intent(mContext, AuthenticErrorActivity.class);
                            activityJumps(intent);
                        }
                        break;
                    // Passes the test metrics on; showTestInfo returns at once unless
                    // isAuthenticError reports true.
                    case test_info:
                        showTestInfo(code.getTestInfo());
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Latch for showNetworkError: once true, later calls only replace the text. It is cleared when
     * the network returns while the device is compatible, or when SDK info arrives.
     */
    private boolean networkErrorShown = false;

    /**
     * Debug panel labels, assigned only in initDebugPanel, so they stay null unless that panel was
     * set up; showTestInfo checks them for that reason.
     */
    private TextView dotSizeText, picQualityText, maxSpacingText, warnSpacingText;

    /**
     * Torch state as the UI tracks it. toggleFlash flips it, and resetFlash forces it to false on
     * pause and timeout. The flash-tip observer compares it with the model's suggestion.
     */
    private boolean flashOn = false;

    /**
     * Shared by every drawer header entry. It stops scanning, closes the drawer and opens the
     * chosen screen 200 ms later from a runnable posted on the drawer. viewId is captured as a
     * final local so the delayed runnable can switch on it.
     */
    private PerfectClickListener drawerClickListener = new PerfectClickListener() {
        @Override
        protected void onNoDoubleClick(View v) {
            final int viewId = v.getId();

            mViewModel.stopScan();
            mHomeDrawerLayout.closeDrawer(GravityCompat.START);
            mHomeDrawerLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent();
                    switch (viewId) {
                        case R.id.home_btn_change_pwd:
                            //修改密码
                            intent.setClass(mContext, ResetPasswordActivity.class);
                            activityJumps(intent);
                            break;
                        case R.id.home_btn_login:
                            //登录
                            intent.setClass(mContext, LoginActivity.class);
                            activityJumps(intent);
                            break;
                        case R.id.home_btn_register:
                            //注册
                            intent.setClass(mContext, RegisterAccountByTelNumberActivity.class);
                            activityJumps(intent);
                            break;
                        // The compatibility and contact entries open web pages through
                        // openWebPage; the other entries start activities.
                        case R.id.home_ll_compatibility:
                            openWebPage(WebType.compatibility);
                            break;
                        case R.id.home_ll_call_me:
                            openWebPage(WebType.call_me);
                            break;
                        case R.id.home_ll_setting:
                            //设置
                            intent.setClass(mContext, SettingActivity.class);
                            activityJumps(intent);
                            break;
                        default:
                            break;
                    }
                }
            }, 200L);
        }
    };

    /**
     * The layout is set first, so the window flags and later lookups work on an inflated view
     * tree; the update check runs last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        setupWindowFlags();
        initData();
        checkDownloadApp();
    }

    /**
     * Wraps the base context with Calligraphy's wrapper so its font injection applies to the views
     * this activity inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Makes the preview draw edge to edge. The translucent flags are cleared in favour of
     * layout-fullscreen system UI flags with transparent bar colours, and from Android P the
     * window also extends into short-edge display cutouts.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * Does nothing when all five permissions are granted. Otherwise a missing fine-location or
     * external-write permission with no rationale opens the settings dialog for the first such one
     * and returns. Only when neither case applies are all five requested together with code 10003.
     */
    private void checkPermissions() {
        String[] permissions = {
                permission.READ_PHONE_STATE,
                permission.ACCESS_FINE_LOCATION,
                permission.ACCESS_COARSE_LOCATION,
                permission.READ_EXTERNAL_STORAGE,
                permission.WRITE_EXTERNAL_STORAGE
        };
        boolean granted = true;
        // The loop only decides whether anything is missing; it keeps going after a denial because
        // the branches below decide what to ask for.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(MainActivity.this, permission) == PackageManager.PERMISSION_GRANTED) {
                continue;
            }
            granted = false;
        }
        if (granted) {
            return;
        }
        // shouldShowRequestPermissionRationale is also false before the first request ever made,
        // so a fresh install takes this settings-dialog path too.
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission.ACCESS_FINE_LOCATION)) {

            showPermissionDialog(R.string.location_permission_request_reason);
            return;
        }

        if (ContextCompat.checkSelfPermission(MainActivity.this, permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission.WRITE_EXTERNAL_STORAGE)) {

            showPermissionDialog(R.string.external_storage_permission_request_reason);
            return;
        }

        ActivityCompat.requestPermissions(MainActivity.this, permissions, 10003);
    }

    /**
     * Runtime permission checks exist from Android M; on older versions the camera permission is
     * granted at install, so nothing is asked.
     */
    private void checkCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
            }
        }
    }

    /**
     * When the system would not show a rationale, which is the case both on the first request and
     * after the user has chosen not to be asked again, the app's own dialog sends the user to
     * settings. Otherwise CAMERA is requested with code 10002, and that result re-runs the
     * compatibility check.
     */
    private void requestCameraPermission() {
        if (!ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission.CAMERA)) {

            showPermissionDialog(R.string.camera_permission_request_reason);
            return;
        }
        ActivityCompat.requestPermissions(MainActivity.this, new String[]{permission.CAMERA}, 10002);
    }

    /**
     * The cancel action only dismisses. The other action dismisses and then opens the permission
     * settings through LaunchPermissionSettingsHelper; the message names the permission that is
     * needed.
     */
    private void showPermissionDialog(@StringRes int messageRes) {
        new QMUIDialog.MessageDialogBuilder(MainActivity.this)
                .setMessage(messageRes)
                .addAction(0, R.string.cancel,
                        QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                .addAction(R.string.retry_to_granted_permission,
                        new QMUIDialogAction.ActionListener() {
                            @Override
                            public void onClick(QMUIDialog dialog, int index) {
                                dialog.dismiss();
                                LaunchPermissionSettingsHelper.launch(MainActivity.this);
                            }
                        })
                .create()
                .show();
    }

    /**
     * The camera permission is checked on every start, so coming back from settings without
     * granting it asks again.
     */
    @Override
    protected void onStart() {
        super.onStart();

        checkCameraPermission();
    }

    /**
     * Resume re-arms scanning. The information board is hidden and compatibility is checked again,
     * and its observer starts the scan. Clearing resultShown here lets new results open the result
     * screen again after returning from it.
     */
    @Override
    protected void onResume() {
        super.onResume();

        initDebugPanel();
        resetInformationBoard();
        mViewModel.checkPhoneCompatibility();

        resetScanUi();

        resultShown = false;
    }

    /**
     * Stops scanning and the timeout. The stored flash state and the button are set to off without
     * calling switchFlashlight, so the next toggle starts from off.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mViewModel.stopScan();
        mViewModel.toggleQrMode();
        mViewModel.cancelTimeout();
        resetFlash();
        setFlashLightSelected(false);
        disposeTimer();
    }

    /**
     * Clears any drawn code area at once so a stale outline is not shown when the activity comes
     * back.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (scanHelperView != null)
            scanHelperView.cleanCodeAreaImmediately();
    }

    /**
     * Releases what onCreate set up: the model's scan listener, the network receiver registered in
     * initData, and the prepared Voice.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        mViewModel.releaseScanListener();
        unregisterReceiver(networkReceiver);
        voice.release();
    }

    private void disposeTimer() {
        if (timerDisposable != null) timerDisposable.dispose();
    }

    /**
     * Runs from onCreate and again after a permission result with request code 11001, whatever
     * that result granted.
     */
    private void checkDownloadApp() {
        new DownloadAppUtil().checkUpdate(this, false);
    }

    /**
     * Wires the views that are not bound by ButterKnife: drawer header entries, mask taps, the
     * scan helper surface and margin adjustments for the system bars. The guide is shown when the
     * scan_guide_first preference reads true, which is its default.
     */
    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        // A null tint list keeps the menu icons in their own colours instead of the NavigationView
        // tint.
        mHomeNavigationView.setItemIconTintList(null);
        View headerView = mHomeNavigationView.getHeaderView(0);
        loginButton = headerView.findViewById(R.id.home_btn_login);
        registerButton = headerView.findViewById(R.id.home_btn_register);
        changePwdButton = headerView.findViewById(R.id.home_btn_change_pwd);
        LinearLayout llCompatibility = headerView.findViewById(R.id.home_ll_compatibility);
        headNameText = headerView.findViewById(R.id.home_tv_head_name);
        LinearLayout llCallMe = headerView.findViewById(R.id.home_ll_call_me);
        LinearLayout llSetting = headerView.findViewById(R.id.home_ll_setting);
        loginButton.setOnClickListener(drawerClickListener);
        registerButton.setOnClickListener(drawerClickListener);
        llCompatibility.setOnClickListener(drawerClickListener);
        llSetting.setOnClickListener(drawerClickListener);
        changePwdButton.setOnClickListener(drawerClickListener);
        llCallMe.setOnClickListener(drawerClickListener);

        // Mask taps ask for a refocus with -1 for both coordinates, while the helper surface
        // passes the tapped point.
        mTopMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.refocus(-1.0F, -1.0F);
            }
        });
        mBottomMask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewModel.refocus(-1.0F, -1.0F);
            }
        });

        focusView = findViewById(R.id.iv_focus_view);
        distanceWarningText = findViewById(R.id.tv_scan_distance_warning);
        flashSuggestionText = findViewById(R.id.tv_flash_light_suggestion);
        scanHelperView = findViewById(R.id.surfaceView_scan_helper);
        SurfaceHolder holder = scanHelperView.getHolder();
        // Placing the surface on top with a transparent pixel format lets it draw over the camera
        // texture while the rest stays see-through.
        scanHelperView.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);

        // A tap on the helper surface restarts the timeout before refocusing at the tapped point,
        // so an active user does not hit the timeout.
        scanHelperView.setFocusRequestListener(new ScanHelperSurfaceView.FocusRequestListener() {
            @Override
            public void focusCenter(float x, float y) {
                mViewModel.restartTimeout();
                resetScanUi();
                mViewModel.refocus(x, y);
            }
        });

        // Keeps the helper surface exactly as tall as the preview whenever the preview's layout
        // changes, so drawn code areas cover the same region. New layout params are set only when
        // the heights differ, which avoids a new layout request on every pass.
        mAutoFitTextureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int height = mAutoFitTextureView.getMeasuredHeight();
                if (height != scanHelperView.getMeasuredHeight()) {
                    ViewGroup.LayoutParams lp = scanHelperView.getLayoutParams();
                    lp.height = height;
                    scanHelperView.setLayoutParams(lp);
                }
            }
        });

        // Adds the status bar height to the top margins of the navigation and bluetooth buttons,
        // since the full-screen layout draws under the status bar; skipped when the height is 0 or
        // less.
        int statusBarHeight = FullScreenHelper.getStatusBarHeight();
        if (statusBarHeight > 0) {
            View icon = findViewById(R.id.home_ib_navigation);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
            lp.topMargin += statusBarHeight;
            icon.setLayoutParams(lp);

            View bluetooth = findViewById(R.id.home_ib_bluetooth);
            ConstraintLayout.LayoutParams lp2 = (ConstraintLayout.LayoutParams) bluetooth.getLayoutParams();
            lp2.topMargin += statusBarHeight;
            bluetooth.setLayoutParams(lp2);
        }
        // Posted to the preview's queue so it runs after the current setup pass. It adds the
        // navigation bar height to the bottom margin of the source label so the label clears that
        // bar.
        mAutoFitTextureView.post(new Runnable() {
            @Override
            public void run() {
                int navigationBarHeight = FullScreenHelper.getNavigationBarHeight(MainActivity.this);
                if (navigationBarHeight > 0) {
                    View icon = findViewById(R.id.tv_scan_mode_source);
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) icon.getLayoutParams();
                    lp.bottomMargin += navigationBarHeight;
                    icon.setLayoutParams(lp);
                }
            }
        });

        verificationProgressView = findViewById(R.id.verification_progress_view);
        // 新手引导
        if (SpUtil.getBoolean(this, "scan_guide_first", true)) showScanGuide();
    }

    /**
     * Called from onCreate before the update check; the receiver and Voice created here are
     * released in onDestroy.
     */
    private void initData() {
        mViewModel.initData();
        registerNetworkReceiver();
        initVoiceAndVibrate();
    }

    private void initVoiceAndVibrate() {
        voice = new Voice(this);
        voice.prepare();
        vibrate = new Vibrate(mContext);
    }

    /**
     * Listens for the connectivity broadcast and both Wi-Fi state broadcasts; the receiver object
     * is kept so onDestroy can unregister the same instance.
     */
    private void registerNetworkReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        networkReceiver = new NetworkChangeReceiver();
        registerReceiver(networkReceiver, filter);
    }

    /**
     * Used for QR mode only; hideMasks is its exact inverse and is used for trace and authentic
     * modes.
     */
    private void showMasks() {
        mIvLeftMask.setVisibility(View.VISIBLE);
        mIvRightMask.setVisibility(View.VISIBLE);
        mTopMask.setVisibility(View.VISIBLE);
        mBottomMask.setVisibility(View.VISIBLE);
        mIvQrCapture.setVisibility(View.VISIBLE);
    }

    private void hideMasks() {
        mIvLeftMask.setVisibility(View.INVISIBLE);
        mIvRightMask.setVisibility(View.INVISIBLE);
        mTopMask.setVisibility(View.INVISIBLE);
        mBottomMask.setVisibility(View.INVISIBLE);
        mIvQrCapture.setVisibility(View.INVISIBLE);
    }

    /**
     * Marks trace as selected and shows the source-change button with the trace label, which
     * onClick later compares against to pick the next mode. It hides the four masks but not the
     * capture frame, clears any code area and sets the progress view to tracing.
     */
    private void switchToTraceMode() {
        mScanModeTraceIvBtn.setSelected(true);
        mScanModelTraceTv.setSelected(true);
        mScanModeAuthenticIvBtn.setSelected(false);
        mScanModeAuthenticTv.setSelected(false);
        mTraceCodeSourceChangeBtn.setText(getResources().getString(R.string.switch_qrcode_or_barcode_to_trace));
        mTraceCodeSourceChangeBtn.setVisibility(View.VISIBLE);
        mTraceCodeSourceChangeView.setVisibility(View.VISIBLE);
        mIvLeftMask.setVisibility(View.INVISIBLE);
        mTopMask.setVisibility(View.INVISIBLE);
        mIvRightMask.setVisibility(View.INVISIBLE);
        mBottomMask.setVisibility(View.INVISIBLE);
        scanHelperView.cleanCodeAreaImmediately();
        verificationProgressView.setScanType(ScanType.tracing);
    }

    /**
     * Hides the source-change controls and, unlike trace mode, calls enableNewScanFunction(false)
     * before clearing the code area.
     */
    private void switchToAuthenticMode() {
        mScanModeTraceIvBtn.setSelected(false);
        mScanModelTraceTv.setSelected(false);
        mScanModeAuthenticIvBtn.setSelected(true);
        mScanModeAuthenticTv.setSelected(true);
        mTraceCodeSourceChangeBtn.setVisibility(View.INVISIBLE);
        mTraceCodeSourceChangeView.setVisibility(View.INVISIBLE);
        mViewModel.enableNewScanFunction(false);
        scanHelperView.cleanCodeAreaImmediately();
        verificationProgressView.setScanType(ScanType.authenticIdentification);
    }

    /**
     * Keeps the trace controls selected and relabels the source-change button with the QCC text.
     * onClick then sees a label other than the trace one and switches back to tracing.
     */
    private void switchToQrMode() {
        mScanModeTraceIvBtn.setSelected(true);
        mScanModelTraceTv.setSelected(true);
        mScanModeAuthenticIvBtn.setSelected(false);
        mScanModeAuthenticTv.setSelected(false);
        mTraceCodeSourceChangeBtn.setVisibility(View.VISIBLE);
        mTraceCodeSourceChangeView.setVisibility(View.VISIBLE);
        mTraceCodeSourceChangeBtn.setText(getResources().getString(R.string.switch_scan_mode_to_qcc_code));
        mViewModel.enableNewScanFunction(false);
        scanHelperView.cleanCodeAreaImmediately();
        verificationProgressView.setScanType(ScanType.qr);
    }

    /**
     * Each LiveData is observed with this activity as lifecycle owner, so callbacks arrive only
     * while it is at least started and stop after destroy. Before subscribing, it sets which mode
     * buttons are visible from the SDK range.
     */
    @Override
    protected void dataObserver() {
        // 根据 SDK 返回的服务范围调整可用的扫码模式
        if ("1".equals(SDKManager.getInstance().getRange())) {
            // When the range is the string "1" only trace mode is offered, and GONE also removes
            // the authentic controls' layout space. Any other value, null included, shows both
            // modes.
            mScanModeTraceIvBtn.setVisibility(View.VISIBLE);
            mScanModelTraceTv.setVisibility(View.VISIBLE);
            mScanModeAuthenticIvBtn.setVisibility(View.GONE);
            mScanModeAuthenticTv.setVisibility(View.GONE);
        } else {
            mScanModeTraceIvBtn.setVisibility(View.VISIBLE);
            mScanModelTraceTv.setVisibility(View.VISIBLE);
            mScanModeAuthenticIvBtn.setVisibility(View.VISIBLE);
            mScanModeAuthenticTv.setVisibility(View.VISIBLE);
        }
        mViewModel.getMarqueeLiveData().observe(this, new Observer<MarqueeViewInfo>() {
            @Override
            public void onChanged(@Nullable MarqueeViewInfo marqueeViewInfo) {
                onMarqueeChanged(marqueeViewInfo);
            }

            public void onMarqueeChanged(@Nullable MarqueeViewInfo info) {
            }
        });
        // 网络状态监测观察者
        // eg:如果存在网络，重新检测兼容性
        mViewModel.getNetStateLiveData().observe(this, new Observer<NetState>() {
            @Override
            public void onChanged(@Nullable NetState netState) {
                onNetStateChanged(netState);
            }

            // With the network back and the device already found compatible, the error latch is
            // cleared and compatibility is checked again, which restarts scanning through the
            // compatibility observer. Losing the network shows the persistent error; having a
            // network while not compatible changes nothing.
            public void onNetStateChanged(@Nullable NetState state) {
                if (state == null) return;
                if (state.isHaveNet() && compatible) {
                    networkErrorShown = false;
                    hideHint();
                    mViewModel.checkPhoneCompatibility();
                }
                if (!state.isHaveNet()) {
                    showNetworkError(getResources().getString(R.string.network_error_please_check_network_settings));
                }
            }
        });
        // 兼容性监测观察者
        mViewModel.getCompatibilityLiveData().observe(this, new Observer<PhoneCompatibility>() {
            @Override
            public void onChanged(@Nullable PhoneCompatibility compatibility) {
                onCompatibilityChanged(compatibility);
            }

            // A network error shows the persistent message but does not stop the flow. The
            // compatible flag is still taken from the result: true starts the scan on the preview,
            // false stops scanning and decoding and shows the not-compatible message.
            public void onCompatibilityChanged(@Nullable PhoneCompatibility info) {
                if (info == null) return;
                if (info.isNetError()) {
                    showNetworkError(getResources().getString(R.string.network_error_please_check_network_settings));
                }
                compatible = info.isCompatibility();
                if (compatible) {
                    mViewModel.startScan(MainActivity.this, mAutoFitTextureView);
                } else {
                    mViewModel.stopScan();
                    mViewModel.stopDecode();
                    showNetworkError(getResources().getString(R.string.device_not_compatible));
                }
            }
        });
        // 扫码模式监测观察者
        mViewModel.getScanTypeLiveData().observe(this, new Observer<ScanType>() {
            @Override
            public void onChanged(@Nullable ScanType scanType) {
                onScanTypeChanged(scanType);
            }

            // Every type change restarts the timeout. Trace and authentic hide the masks and pass
            // 0 to setMarqueeVisible, while QR shows the masks and passes 1 to setMarqueeHidden.
            public void onScanTypeChanged(@Nullable ScanType type) {
                mViewModel.restartTimeout();
                switch (type) {
                    case tracing:
                        hideMasks();
                        setMarqueeVisible(0);
                        switchToTraceMode();
                        break;
                    case authenticIdentification:
                        hideMasks();
                        setMarqueeVisible(0);
                        switchToAuthenticMode();
                        break;
                    case qr:
                        showMasks();
                        switchToQrMode();
                        setMarqueeHidden(1);
                        break;
                }
            }
        });
        // 位置监测观察者
        mViewModel.getLocationLiveData().observe(this, new Observer<ScanLocationInfo>() {
            @Override
            public void onChanged(@Nullable ScanLocationInfo locationInfo) {
                onLocationChanged(locationInfo);
            }

            // Every location update, null included, is handed to the model and logged.
            public void onLocationChanged(@Nullable ScanLocationInfo info) {
                mViewModel.setScanLocation(info);
                LogUtil.w(tag, "定位");
            }
        });
        /**
         * 打开二维码显示页面
         */
        mViewModel.getQrResultLiveData().observe(this, new Observer<QrResultInfo>() {
            @Override
            public void onChanged(@Nullable QrResultInfo qrResultInfo) {
                onQrResultChanged(qrResultInfo);
            }

            // A QR success plays sound, vibrates and opens the result screen. Unlike QCC results
            // it has no resultShown or guide check, and an error goes to a toast instead of the
            // hint line.
            public void onQrResultChanged(@Nullable QrResultInfo code) {
                QrResultState state = code.getQrResultState();
                String info = code.getResult();
                switch (state) {
                    case ok:
                        voice.play();
                        vibrate.vibrate();
                        handleQrResult(code);
                        break;
                    case error:
                        ToastUtil.show(mContext, info);
                        break;
                }
            }
        });
        /**
         * 扫码结果 显示
         */
        mViewModel.getQccResultLiveData().observe(this, qccResultObserver);
        // 超时监测观察者
        mViewModel.getTimeoutLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                onTimeoutChanged(integer);
            }

            // Only the value 240 ends the session through onTimeout; all other values are ignored.
            public void onTimeoutChanged(@Nullable Integer integer) {
                if (integer == 240) {
                    onTimeout();
                }
            }
        });
        // 用户登录状态变化
        mViewModel.getLoginInfoLiveData().observe(this, new Observer<LoginInfo>() {
            @Override
            public void onChanged(@Nullable LoginInfo loginInfo) {
                onLoginChanged(loginInfo);
            }

            // Logged-in users see their name, and the change-password button unless they signed in
            // through a third party; login and register are hidden. Logged-out users see the
            // not-logged-in label with only login and register.
            public void onLoginChanged(@Nullable LoginInfo info) {
                mViewModel.setUserName(info.getUserName());
                if (info.isLogin()) {
                    if (info.isThirdpartyLogin()) {
                        changePwdButton.setVisibility(View.INVISIBLE);
                    } else {
                        changePwdButton.setVisibility(View.VISIBLE);
                    }
                    headNameText.setVisibility(View.VISIBLE);
                    headNameText.setText(info.getUserName());
                    loginButton.setVisibility(View.INVISIBLE);
                    registerButton.setVisibility(View.INVISIBLE);
                } else {
                    headNameText.setVisibility(View.VISIBLE);
                    headNameText.setText(getResources().getString(R.string.not_login_yet));
                    changePwdButton.setVisibility(View.INVISIBLE);
                    loginButton.setVisibility(View.VISIBLE);
                    registerButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // SDK 数据监测观察者
        mViewModel.getSdkInfoLiveData().observe(this, new Observer<ScanInfo>() {
            @Override
            public void onChanged(@Nullable ScanInfo scanInfo) {
                onSdkInfoChanged(scanInfo);
            }

            // Any SDK info update clears the network-error latch and hides the hint line, so a
            // later showNetworkError can display again.
            public void onSdkInfoChanged(@Nullable ScanInfo info) {
                networkErrorShown = false;
                hideHint();
            }
        });

        /*
         * 鉴伪码追溯码切换
         */
        mViewModel.getScanModeLiveData().observe(this, new Observer<ScanType>() {
            @Override
            public void onChanged(@Nullable ScanType scanType) {
                onScanModeChanged(scanType);
            }

            // Maps the requested mode onto setScanType. Trace and QR call resetScanMode first;
            // authentic does not.
            public void onScanModeChanged(@Nullable ScanType type) {
                switch (type) {
                    case tracing:
                        mViewModel.resetScanMode();
                        mViewModel.setScanType(ScanType.tracing);
                        break;
                    case authenticIdentification:
                        LogUtil.i(tag, "扫码模式状态:authenticIdentification");
                        mViewModel.setScanType(ScanType.authenticIdentification);
                        break;
                    case qr:
                        LogUtil.e(tag, "扫码模式状态:qr");
                        mViewModel.resetScanMode();
                        mViewModel.setScanType(ScanType.qr);
                        break;
                }
            }
        });
        mViewModel.getCodeAreaLiveData().observe(this, new Observer<ScanHelperCodeAreaBean>() {
            @Override
            public void onChanged(@Nullable ScanHelperCodeAreaBean scanHelperCodeAreaBean) {
                onCodeAreaChanged(scanHelperCodeAreaBean);
            }

            // Nothing is drawn after a result has been shown or while either success animation is
            // still running. While the information board is visible the area is cleared at once. A
            // negative status or a -1 centre coordinate clears the area once the helper is idle;
            // otherwise the centre is drawn together with the image size.
            public void onCodeAreaChanged(@Nullable ScanHelperCodeAreaBean codeAreaBean) {
                if (codeAreaBean == null || resultShown) return;
                if (!scanHelperView.isTraceSuccessAnimationIdled() ||
                        !scanHelperView.isVerifySuccessAnimationIdled()) {
                    return;
                }
                if (mInformationBoard != null && mInformationBoard.getVisibility() == View.VISIBLE) {
                    scanHelperView.cleanCodeAreaImmediately();
                    return;
                }
                int status = codeAreaBean.getCodeStatusValue();
                int imageWidth = codeAreaBean.getImageWidth();
                int imageHeight = codeAreaBean.getImageHeight();
                int centerX = codeAreaBean.getCodeAreaCenterX();
                int centerY = codeAreaBean.getCodeAreaCenterY();
                if (status < 0 || centerX == -1 || centerY == -1) {
                    scanHelperView.cleanCodeAreaWhenIdle();
                    return;
                }
                scanHelperView.drawCodeAreaCenter(imageWidth, imageHeight, centerX, centerY);
            }
        });

        mViewModel.getPicScoreLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                onPicScoreChanged(integer);
            }

            // The image score drives the progress view directly; null scores are skipped.
            public void onPicScoreChanged(@Nullable Integer score) {
                if (verificationProgressView == null || score == null) return;
                verificationProgressView.setProgress(score);
            }
        });

        mViewModel.getTipVisibleLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                onTipVisibleChanged(aBoolean);
            }

            // A tip appears only when the suggestion and the torch state disagree: true with the
            // flash off suggests turning it on, false with the flash on suggests turning it off,
            // and matching states show nothing. Tapping the tip hides it and toggles the flash;
            // otherwise it hides after 6 s.
            public void onTipVisibleChanged(@Nullable Boolean visible) {
                if (visible == null) return;
                if (visible && !flashOn) {
                    flashSuggestionText.setVisibility(View.VISIBLE);
                    flashSuggestionText.setText(getResources().getString(R.string.suggest_turn_on_flash));
                    flashSuggestionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flashSuggestionText.setVisibility(View.INVISIBLE);
                            toggleFlash();
                        }
                    });
                    flashSuggestionText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flashSuggestionText.setVisibility(View.INVISIBLE);
                        }
                    }, 6000);
                } else if (!visible && flashOn) {
                    flashSuggestionText.setVisibility(View.VISIBLE);
                    flashSuggestionText.setText(getResources().getString(R.string.suggest_turn_of_flash));
                    flashSuggestionText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            flashSuggestionText.setVisibility(View.INVISIBLE);
                            toggleFlash();
                        }
                    });
                    flashSuggestionText.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            flashSuggestionText.setVisibility(View.INVISIBLE);
                        }
                    }, 6000);
                }
            }
        });

        mViewModel.getTextLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                onTextChanged(s);
            }

            // An empty or null text hides the distance warning; any other text is shown as it is.
            public void onTextChanged(@Nullable String info) {
                if (distanceWarningText == null) return;
                if (TextUtils.isEmpty(info)) {
                    distanceWarningText.setVisibility(View.INVISIBLE);
                } else {
                    distanceWarningText.setVisibility(View.VISIBLE);
                    distanceWarningText.setText(info);
                }
            }
        });
    }

    /**
     * Decoding is paused before the guide appears. The popup is created in a posted runnable so
     * the root layout has been measured and the popup can match its size. Finishing the guide
     * dismisses it and resets decoding.
     */
    private void showScanGuide() {
        mViewModel.pauseDecode();
        View root = findViewById(R.id.root_layout);
        root.post(new Runnable() {
            @Override
            public void run() {
                ScanGuideView view = new ScanGuideView(MainActivity.this);
                guidePopup = new PopupWindow(view, root.getMeasuredWidth(), root.getMeasuredHeight());
                // With clipping off, the popup may extend past the screen bounds and so also
                // covers the area under the system bars.
                guidePopup.setClippingEnabled(false);
                guidePopup.showAtLocation(root, Gravity.CENTER, 0, 0);
                view.setupListener(new ScanGuideView.Listener() {
                    @Override
                    public void onFinish() {
                        guidePopup.dismiss();
                        mViewModel.resetDecode();
                    }
                });
            }
        });
    }

    /**
     * Opens at most one of three dialogs, and none while one is already showing. Missing location
     * permission offers to grant it; permission present but location off opens the system location
     * settings; otherwise a notice whose confirm button restarts location.
     */
    private void showLocationDialog() {
        if (locationDialog != null && locationDialog.isShowing()) return;
        if (ContextCompat.checkSelfPermission(MainActivity.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(MainActivity.this, permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            locationDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.location_permission_rejected))
                    .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Same rule as checkPermissions: when the system would not show its
                            // own prompt, the app's settings dialog is used; otherwise both
                            // location permissions are requested with locationPermissionCode.
                            if (ContextCompat.checkSelfPermission(MainActivity.this, permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                                    !ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this, permission.ACCESS_FINE_LOCATION)) {
                                showPermissionDialog(R.string.location_permission_request_reason);
                            } else {
                                ActivityCompat.requestPermissions(MainActivity.this, new String[]{
                                        permission.ACCESS_FINE_LOCATION,
                                        permission.ACCESS_COARSE_LOCATION
                                }, locationPermissionCode);
                            }
                        }
                    }).show();
        } else {
            if (!LocationManager.getInstance().isLocationEnabled()) {
                locationDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.gps_not_open))
                        .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getResources().getString(R.string.open), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, 0);
                            }
                        }).show();
            } else {
                locationDialog = new AlertDialog.Builder(this).setMessage(getResources().getString(R.string.load_location_info_fail_please_try_later))
                        .setPositiveButton(getResources().getString(R.string.confirm), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                LocationManager.getInstance().restartLocation();
                            }
                        }).show();
            }
        }
    }

    /**
     * Ends a scanning session and shows the information board, which a tap turns back into
     * scanning. With the flash on, toggleFlash sends switchFlashlight(false), and the following
     * resets leave the stored state and the button off.
     */
    private void onTimeout() {
        mViewModel.stopScan();
        mViewModel.toggleQrMode();
        mInformationBoard.setVisibility(View.VISIBLE);
        toggleFlash();
        resetFlash();
        setFlashLightSelected(false);
        disposeTimer();
        if (scanHelperView != null)
            scanHelperView.cleanCodeAreaImmediately();
    }

    /**
     * GONE rather than INVISIBLE, so the board takes no layout space. The code-area observer only
     * blocks drawing while the board is VISIBLE, so drawing resumes.
     */
    private void resetInformationBoard() {
        mInformationBoard.setVisibility(View.GONE);
        resetScanUi();
    }

    /**
     * Restarts scanning directly on the preview, without a new compatibility check.
     */
    private void onInformationBoardClick() {
        resetInformationBoard();
        mViewModel.startScan(this, mAutoFitTextureView);
    }

    private void hideHint() {
        mTvHint.setVisibility(View.INVISIBLE);
    }

    /**
     * The text is always replaced, but the marquees are hidden and the 3 s hide is posted only by
     * the first call. For example, hints sent at 0 s and 2 s both disappear at 3 s, and the second
     * shows for only 1 s.
     */
    private void showHint(String info) {
        mTvHint.setText(info);
        if (hintShowing) return;
        hintShowing = true;
        mQccMarqueeView.setVisibility(View.INVISIBLE);
        mQrMarqueeView.setVisibility(View.INVISIBLE);
        mTvHint.setVisibility(View.VISIBLE);
        mTvHint.postDelayed(new Runnable() {
            @Override
            public void run() {
                hintShowing = false;
                hideHint();
            }
        }, 3000);
    }

    /**
     * Like showHint without the timer: the text stays until hideHint runs, and networkErrorShown
     * must be cleared before a later call can make the line visible again.
     */
    private void showNetworkError(String info) {
        mTvHint.setText(info);
        if (networkErrorShown) return;
        networkErrorShown = true;
        mQccMarqueeView.setVisibility(View.INVISIBLE);
        mQrMarqueeView.setVisibility(View.INVISIBLE);
        mTvHint.setVisibility(View.VISIBLE);
    }

    /**
     * ButterKnife routes all of the listed ids here. From Android M, the mode, source-change and
     * flash actions first check the camera permission; if it is missing they only ask for it and
     * leave the mode unchanged.
     */
    @OnClick({R.id.iv_btn_scan_mode_trace, R.id.iv_btn_scan_mode_authentic, R.id.btn_trace_code_source_change,
            R.id.home_ib_bluetooth, R.id.home_ib_navigation, R.id.home_ib_help, R.id.include_informationBoard,
            R.id.iv_btn_flash_light_toggle})
    void onClick(View view) {
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.iv_btn_scan_mode_trace:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                        break;
                    }
                }
                mViewModel.switchScanType(ScanType.tracing);
                break;
            case R.id.iv_btn_scan_mode_authentic:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                        break;
                    }
                }
                mViewModel.switchScanType(ScanType.authenticIdentification);
                break;
            case R.id.btn_trace_code_source_change:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                        break;
                    }
                }
                // The label decides the direction. The trace label set by switchToTraceMode means
                // go to QR; any other label, such as the QCC label set by switchToQrMode, means go
                // back to tracing. Both sides read the same string resource, so the comparison
                // holds when the text changes.
                if (mTraceCodeSourceChangeBtn.getText().toString().equals(getResources().getString(R.string.switch_qrcode_or_barcode_to_trace))) {
                    mViewModel.switchScanType(ScanType.qr);
                } else {
                    mViewModel.switchScanType(ScanType.tracing);
                }
                break;
            case R.id.include_informationBoard:
                // 隐藏提示框，恢复扫码
                onInformationBoardClick();
                break;
            case R.id.home_ib_help:
                showScanGuide();
                break;
            case R.id.home_ib_navigation:
                // 左侧菜单
                mHomeDrawerLayout.openDrawer(GravityCompat.START);
                break;
            case R.id.home_ib_bluetooth:
                // 蓝牙连接
                intent.setClass(mContext, BlueToothActivity.class);
                activityJumps(intent);
                break;
            case R.id.iv_btn_flash_light_toggle:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        requestCameraPermission();
                        break;
                    }
                }
                toggleFlash();
                break;
            default:
                break;
        }
    }

    /**
     * Changes the field, the button selection and the model together so the three stay in step.
     */
    private void toggleFlash() {
        flashOn = !flashOn;
        setFlashLightSelected(flashOn);
        mViewModel.switchFlashlight(flashOn);
    }

    private void resetFlash() {
        flashOn = false;
    }

    private void setFlashLightSelected(boolean selected) {
        if (!selected) {
            mIvBtnFlashLightToggle.setSelected(false);
        } else {
            mIvBtnFlashLightToggle.setSelected(true);
        }
    }

    private void setMarqueeVisible(int type) {
        mViewModel.setMarqueeVisibleState(type);
    }

    private void setMarqueeHidden(int type) {
        mViewModel.setMarqueeHiddenState(type);
    }

    /**
     * Runs on every focus change, gain or loss, and each time hands the capture image view and the
     * preview to the model's preview assist.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        ImageView captureView = findViewById(R.id.iv_capture);
        mViewModel.setPreviewAssist(captureView, mAutoFitTextureView);
    }

    /**
     * Back first closes an open drawer; otherwise two presses within 1200 ms exit through onExit.
     * Example: a press at t=0 shows the toast and records 0; a press at 900 ms exits, while one at
     * 1500 ms shows the toast again. Returning true keeps the default handler from finishing the
     * activity.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (mHomeDrawerLayout.isDrawerOpen(GravityCompat.START)) {
                mHomeDrawerLayout.closeDrawer(GravityCompat.START);
            } else {
                if (System.currentTimeMillis() - lastBackPressTime > 1200) {
                    lastBackPressTime = System.currentTimeMillis();
                    ToastUtil.show(mContext, getResources().getString(R.string.one_more_click_to_exit));
                } else {
                    onExit();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return true;
    }

    private void resetScanUi() {
    }

    /**
     * Time in ms of the last Back press that showed the exit toast; starting at 0 makes the first
     * press always show the toast.
     */
    private long lastBackPressTime = 0L;

    /**
     * 扫码追溯码结果的处理
     */
    private void handleQccResult(QccResultInfo codeResult) {
        // resultShown stays true until onResume, so only the first result after a resume opens a
        // screen. An empty result opens nothing and leaves the flag false, so a later result can
        // still open.
        if (resultShown) return;

        if (isAuthenticError()) {
            mViewModel.resetDecode();
            return;
        }
        // 第一步：code->info
        ScanCodeShowInfo info = new ScanCodeShowInfo();
        String result = codeResult.getResult();

        if (TextUtils.isEmpty(result)) return;
        if (!(result.startsWith("http://") || result.startsWith("https://"))) result = "http://" + result;
        info.setIp(result);
        info.setScanType(codeResult.getScanType());

        // The info is posted as a sticky event before the activity starts, so a subscriber that
        // registers later can still read it. Request code 10004 makes onActivityResult run
        // checkPermissions on return.
        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", info);
        Intent intent = new Intent(mContext, ScanResultsActivity.class);
        startActivityForResult(intent, 10004);

        // 第二步：停止扫码
        resultShown = true;
        mViewModel.resetDecode();
    }

    /**
     * 处理扫码结果显示界面
     */
    private void handleQrResult(QrResultInfo codeResult) {
        // 第一步：code->info
        ScanCodeShowInfo info = new ScanCodeShowInfo();
        // QR results are passed on unchanged, without the scheme prefix or resultShown guard that
        // QCC results get.
        info.setIp(codeResult.getResult());
        info.setScanType(ScanType.qr);

        // 第二步：通知到结果显示界面
        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", info);
        Intent intent = new Intent(mContext, ScanResultsActivity.class);
        activityJumps(intent);
    }

    /**
     * Uses the same hand-off as the result screens: a sticky event under the web-info key posted
     * before WebActivity starts.
     */
    private void openWebPage(WebType type) {
        WebShowInfo info = new WebShowInfo();
        info.setWebType(type);

        // 通知到网页显示界面
        LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);
        Intent intent = new Intent(mContext, WebActivity.class);
        activityJumps(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Location: the first refused permission shows a toast and ends the loop; if all are
        // granted nothing more happens. Camera (10002): compatibility is checked again whatever
        // was chosen. 11001: the update check runs again.
        if (requestCode == locationPermissionCode) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    ToastUtil.showCenter(this, getResources().getString(R.string.location_permission_rejected));
                    return;
                }
            }
        } else if (requestCode == 10002) {
            mViewModel.checkPhoneCompatibility();
        } else if (requestCode == 11001) {
            checkDownloadApp();
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Coming back from the result screen re-checks the five startup permissions; other request
        // codes are ignored.
        if (requestCode == 10004) {
            checkPermissions();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initDebugPanel() {
        // Debug controls are set up only when isAuthenticError reports true. Because this runs on
        // every resume, the listeners below are set again each time.
        if (!isAuthenticError()) return;

        // The click is posted, so it runs after the current resume work and passes through
        // onClick's camera permission check like a real tap.
        mScanModeAuthenticIvBtn.post(new Runnable() {
            @Override
            public void run() {
                mScanModeAuthenticIvBtn.callOnClick();
            }
        });

        dotSizeText = findViewById(R.id.tv_btn_dot_size);
        picQualityText = findViewById(R.id.tv_btn_pic_quality);
        maxSpacingText = findViewById(R.id.tv_btn_max_spacing);
        warnSpacingText = findViewById(R.id.tv_btn_warn_spacing);

        Switch camera2 = findViewById(R.id.switch_camera2);
        camera2.setVisibility(View.VISIBLE);
        camera2.setChecked(CameraConfiguration.isUseCamera2);
        camera2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Changing the Camera2 flag calls this activity's own onStop and onResume, which
                // clears the code area and requests a new compatibility check.
                CameraConfiguration.isUseCamera2 = isChecked;
                onStop();
                onResume();
            }
        });

        Switch switchButton = findViewById(R.id.switch_custom_value);
        switchButton.setVisibility(View.VISIBLE);
        switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning custom values on only reveals the editors showing the current constants.
                // Turning them off restores dot size and picture quality from the server
                // parameters, while MIN_SIZE and MAX_SIZE keep the last values entered.
                if (isChecked) {
                    Constants.Test.customValue = true;
                    dotSizeText.setVisibility(View.VISIBLE);
                    dotSizeText.setText("DotSize: " + Constants.ScanInfo.MAX_DOT_SIZE);
                    picQualityText.setVisibility(View.VISIBLE);
                    picQualityText.setText("Quality: " + Constants.ScanInfo.PIC_QUALITY);
                    maxSpacingText.setVisibility(View.VISIBLE);
                    maxSpacingText.setText("MaxSpacing: " + Constants.ScanInfo.MIN_SIZE);
                    warnSpacingText.setVisibility(View.VISIBLE);
                    warnSpacingText.setText("WarnSpacing: " + Constants.ScanInfo.MAX_SIZE);
                } else {
                    Constants.Test.customValue = false;

                    Constants.ScanInfo.MAX_DOT_SIZE = SDKManager.getInstance().getServerAuthParam().getDotSize();
                    Constants.ScanInfo.PIC_QUALITY = SDKManager.getInstance().getServerAuthParam().getPicQuality();

                    dotSizeText.setVisibility(View.GONE);
                    picQualityText.setVisibility(View.GONE);
                    maxSpacingText.setVisibility(View.GONE);
                    warnSpacingText.setVisibility(View.GONE);
                }
            }
        });

        TextView zoom = findViewById(R.id.tv_zoom_value);
        zoom.setVisibility(View.VISIBLE);
        zoom.setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
        // Opens a number editor seeded with the current zoom; confirming stores the value in the
        // shared constant, updates the label and asks the model to apply it.
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("default_value", Constants.CURRENT_CAMERA_ZOOM);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        Constants.CURRENT_CAMERA_ZOOM = number;
                        zoom.setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
                        mViewModel.zoomCamera();
                    }
                });
            }
        });
        zoom.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showZoomPopup(v);
                return false;
            }
        });

        dotSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("default_value", Constants.ScanInfo.MAX_DOT_SIZE);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        Constants.ScanInfo.MAX_DOT_SIZE = number;
                        dotSizeText.setText("DotSize: " + Constants.ScanInfo.MAX_DOT_SIZE);
                    }
                });
            }
        });
        picQualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("default_value", Constants.ScanInfo.PIC_QUALITY);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        Constants.ScanInfo.PIC_QUALITY = number;
                        picQualityText.setText("Quality: " + Constants.ScanInfo.PIC_QUALITY);
                    }
                });
            }
        });
        maxSpacingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("default_value", Constants.ScanInfo.MIN_SIZE);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(args);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        // Max spacing is edited through MIN_SIZE, and warn spacing is always
                        // derived as 1.25 times it, rounded: 40 gives 50, and 33 gives 41 (41.25
                        // rounded).
                        Constants.ScanInfo.MIN_SIZE = number;

                        maxSpacingText.setText("MaxSpacing: " + Constants.ScanInfo.MIN_SIZE);

                        Constants.ScanInfo.MAX_SIZE = Math.round(Constants.ScanInfo.MIN_SIZE * 1.25f);
                        warnSpacingText.setText("WarnSpacing: " + Constants.ScanInfo.MAX_SIZE);
                    }
                });
            }
        });
        warnSpacingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(v.getContext(), "警戒码距为最大码距的1.25倍");
            }
        });

        libParamText = findViewById(R.id.tv_lib_param);
        libParamText.setVisibility(View.VISIBLE);
        serverParamText = findViewById(R.id.tv_server_param);
        serverParamText.setVisibility(View.VISIBLE);
        authParamText = findViewById(R.id.tv_current_authentication_param);
        authParamText.setVisibility(View.VISIBLE);
    }

    /**
     * The seek bar spans half to double the zoom at the moment the popup opens. setMin exists only
     * from Android O, so older versions start at 0. Example: zoom 10 gives a range of 5 to 20
     * starting at 10. Each move stores the zoom, relabels the anchor if it is a TextView and
     * applies it.
     */
    private void showZoomPopup(final View anchorView) {
        View content = LayoutInflater.from(this)
                .inflate(R.layout.layout_seek_bar_popup_window, null, false);
        SeekBar seekBar = content.findViewById(R.id.seek_bar);
        seekBar.setMax(Constants.CURRENT_CAMERA_ZOOM * 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(Math.round(Constants.CURRENT_CAMERA_ZOOM / 2f));
        }
        seekBar.setProgress(Constants.CURRENT_CAMERA_ZOOM);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Constants.CURRENT_CAMERA_ZOOM = progress;

                if (anchorView instanceof TextView) {
                    ((TextView) anchorView).setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
                }
                mViewModel.zoomCamera();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The popup is created focusable (last argument true), so it takes input focus and a touch
        // outside dismisses it.
        PopupWindow window = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        PopupWindowCompat.showAsDropDown(window, anchorView, 0, 0, GravityCompat.START);
    }

    private TextView libParamText;
    private TextView serverParamText;

    /**
     * True until the first test info arrives; the marquees are hidden and reset only on that first
     * call.
     */
    private boolean firstTestInfo = true;

    @SuppressLint("SetTextI18n")
    private void showTestInfo(TestInfo info) {
        // Runs only when isAuthenticError reports true. The string metrics are parsed with
        // Integer.parseInt, which throws NumberFormatException for any value that is not a number.
        if (!isAuthenticError()) return;

        if (firstTestInfo) {
            mQrMarqueeView.setVisibility(View.INVISIBLE);
            mQccMarqueeView.setVisibility(View.INVISIBLE);

            mQccMarqueeView.reset();
            mQrMarqueeView.reset();
        }

        firstTestInfo = false;
        int picQuality = info.getPicQuality();
        String spacingInt = info.getSpacingint();
        String libPicQuality = info.getLibPicQuality();
        String maxDotSpacing = info.getMaxDotSpacing();

        String minDotSpacing = info.getMinDotSpacing();
        String minDrawingQuality = info.getMinDrawingQuality();
        String maxDotSize = info.getMaxDotSize();

        // Naming follows the constants: the warn distance comes from the max size and the max
        // distance from the min size, as in the debug labels where MIN_SIZE is shown as
        // MaxSpacing.
        String warnDistance = String.valueOf(info.getMaxSize());
        String maxDistance = String.valueOf(info.getMinSize());

        String dotSize = info.getDotSize();
        String text = new StringBuilder()
                .append(" picQuality:").append(picQuality)
                .append(" warnDistance:").append(warnDistance)
                .append(" maxDistance:").append(maxDistance)
                .append("\n libPicQuality:").append(libPicQuality)
                .append("\n spacingInt:").append(spacingInt)
                .append("\n maxDotSpacing:").append(maxDotSpacing)
                .append("\n minDotSpacing:").append(minDotSpacing)
                .append("\n maxDotSize:").append(maxDotSize)
                .append("\n DotSize:").append(dotSize)
                .append("\n minDrawingQuality:").append(minDrawingQuality)
                .append("\n code:").append(info.getCodeValue())
                .append("\n\n\n")
                .toString();

        if (dotSizeText != null && picQualityText != null) {
            dotSizeText.setText("DotSize: " + Constants.ScanInfo.MAX_DOT_SIZE);
            picQualityText.setText("Quality: " + Constants.ScanInfo.PIC_QUALITY);
        }

        if (libParamText != null) {
            // Warn spacing here is 1.25 times the library's max dot spacing, rounded: 24 gives 30.
            libParamText.setText(new StringBuilder()
                    .append("[LibOutput]\ndotSize: ").append(dotSize)
                    .append("\nquality: ").append(libPicQuality)
                    .append("\nspacing: ").append(spacingInt)
                    .append("\nmaxSpacing: ").append(maxDotSpacing)
                    .append("\nwarnSpacing: ").append(Math.round(Integer.parseInt(maxDotSpacing) * 1.25f))
                    .append("\n\n")
                    .append(info.getCodeValue())
                    .toString()
            );
        }

        showCurrentAuthParam();
        showServerParam();

        // Passes only if the library quality is at most PIC_QUALITY and both dot size and spacing
        // are strictly below MAX_DOT_SIZE and MAX_SIZE. With 60, 8 and 50 as limits, quality 60,
        // dot 7 and spacing 49 pass; spacing 50 fails and the bar drops to 0.
        if (Integer.parseInt(libPicQuality) <= Constants.ScanInfo.PIC_QUALITY &&
                Integer.parseInt(dotSize) < Constants.ScanInfo.MAX_DOT_SIZE &&
                Integer.parseInt(spacingInt) < Constants.ScanInfo.MAX_SIZE) {

            if (scanHelperView != null) {
                scanHelperView.drawCodeAreaOnAuthenticationSuccess();
                vibrate.vibrate();
                voice.play();
                verificationProgressView.setProgress(100);
            }
        } else {
            verificationProgressView.setProgress(0);
        }

        // The text built above is used only here, when Constants.Test.isWriteTextInfo is set.
        if (Constants.Test.isWriteTextInfo) writeTestInfoToFile(text);
    }

    private TextView authParamText;

    @SuppressLint("SetTextI18n")
    private void showServerParam() {
        // Shows the server's auth and camera parameters from SDKManager, and is skipped while the
        // debug panel has not looked up its view.
        if (serverParamText != null) {
            serverParamText.setText(new StringBuilder()
                    .append("[Server]\ndotSize: ").append(SDKManager.getInstance().getServerAuthParam().getDotSize())
                    .append("\nquality: ").append(SDKManager.getInstance().getServerAuthParam().getPicQuality())
                    .append("\nmaxSpacing: ").append(SDKManager.getInstance().getServerAuthParam().getMaxDistance())
                    .append("\nwarnSpacing: ").append(SDKManager.getInstance().getServerAuthParam().getWarnDistance())
                    .append("\nCameraType: ").append(SDKManager.getInstance().getServerCameraParam().getCameraType())
                    .append("\nCameraZoom: ").append(SDKManager.getInstance().getServerCameraParam().getCameraZoom())
                    .toString()
            );
        }
    }

    @SuppressLint("SetTextI18n")
    private void showCurrentAuthParam() {
        // Shows the limits that the pass check in showTestInfo compares against, with the same
        // MaxSpacing and WarnSpacing naming for MIN_SIZE and MAX_SIZE.
        if (authParamText == null) return;
        authParamText.setText(new StringBuilder()
                .append("[CurrentAuth]\ndotSize: ").append(Constants.ScanInfo.MAX_DOT_SIZE)
                .append("\nquality: ").append(Constants.ScanInfo.PIC_QUALITY)
                .append("\nmaxSpacing: ").append(Constants.ScanInfo.MIN_SIZE)
                .append("\nwarnSpacing: ").append(Constants.ScanInfo.MAX_SIZE)
                .toString());
    }

    /**
     * Directory under the external storage root where the test log goes; it is computed when the
     * activity object is constructed.
     */
    private String testDirPath = Environment.getExternalStorageDirectory().getPath()
            + File.separator + "priberio" + File.separator + "test";

    private void writeTestInfoToFile(String content) {
        // The write runs on an RxJava io-scheduler thread, off the main thread. The emitted string
        // only triggers the work, and test.txt receives the captured content.
        Observable.just("test")
                .subscribeOn(Schedulers.io())
                .subscribe(new Consumer() {
                    @Override
                    public void accept(Object o) throws Exception {
                        writeContent((String) o);
                    }

                    public void writeContent(String text) throws Exception {
                        LogUtil.i(tag, "thread:" + Thread.currentThread().getName());
                        File file = FileUtil.createFile(testDirPath, "test.txt");
                        FileUtil.write(file, content);
                    }
                });
    }

    /**
     * Gates the debug and test paths: initDebugPanel and showTestInfo continue only when this
     * returns true, and the copy_code branch and handleQccResult also branch on it.
     */
    private boolean isAuthenticError() {
        return false;
    }
}
