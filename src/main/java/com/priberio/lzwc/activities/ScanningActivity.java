/*
 * Runs a camera scanning screen on top of PriberioScanManager, with tracing, authentic
 * identification and QR modes chosen by tabs. onCreate binds views and click handlers, then
 * creates the manager with one OnScanListener and one ScanHelperCallback. onResume starts scanning
 * into previewView and onPause stops it. Callbacks move the screen through several states: a
 * marker over the found code, a progress bar fed by texture detection in authentic mode, a
 * spinning icon while a result is pending, and a scale animation before ScanResultsActivity opens.
 * Fields such as tabsLocked, lastTraceResult and authenticDelayDisposable carry state between
 * callbacks, and failures lead to messages or dialogs.
 */
package com.priberio.lzwc.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.CompoundButton;
import android.widget.ImageView;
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
import androidx.core.widget.PopupWindowCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.CameraAgent;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.PriberioScanManager;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.scan.result.test.TestInfo;
import com.priberio.lib.manager.LibLocalBroadcastManager;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.R;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.error.AuthenticErrorActivity;
import com.priberio.lzwc.utils.Vibrate;
import com.priberio.lzwc.utils.Voice;
import com.priberio.lzwc.utils.LocationInfoUtil;
import com.priberio.lzwc.managers.LocationManager;
import com.priberio.lzwc.utils.LaunchPermissionSettingsHelper;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.ui.activities.CameraConfigActivity;
import com.priberio.lzwc.ui.activities.ScanResultsActivity;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.widget.AuthenticProgress;
import com.priberio.lzwc.widget.dialog.NumberEditorDialog;
import com.priberio.lzwc.widget.dialog.ScanModeNotMatchDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

/**
 * @Description 溯源扫码界面
 */
public class ScanningActivity extends BaseActivity {
    /**
     * 认伪扫码检查底纹的时间
     */
    private static final int DELAY_SECOND = 2;

    /**
     * 认伪扫码-进度条
     */
    private ViewGroup progressContainer;
    /**
     * Shown inside progressContainer in authentic mode. Its isActive() state decides whether a
     * progress callback is the first of a run, and its finishProgress and runOnComplete callbacks
     * gate the spinner and the jump to the result page.
     */
    private AuthenticProgress authenticProgress;

    /**
     * 扫描线View
     */
    private View scanLine;
    /**
     * Holds the running scan line set, so that a later switch into QR mode and onDestroy can
     * cancel it.
     */
    private AnimatorSet scanLineAnimator;

    /**
     * Created in initVoiceAndVibrator, after the scan manager exists. The scan callbacks use these
     * for sound and vibration when a code or texture is first found.
     */
    private Voice voicePlayer;
    private Vibrate vibrator;

    /**
     * Created once in initScanManager. Some handlers check it for null, but applyScanType, the
     * developer panel and the scan callbacks use it directly, so it must exist before any of them
     * runs.
     */
    private PriberioScanManager scanManager;

    /**
     * previewView receives the camera frames in startScan. Its measured size is also the target
     * when onCodeAreaPositionCallback scales code coordinates. previewContainer is handed to the
     * manager together with it once layout is done.
     */
    private View previewContainer;
    private AutoFitTextureView previewView;
    /**
     * Four frame corners. They are shown in tracing and authentic modes and hidden in QR mode.
     */
    private View topLeftCorner, topRightCorner, bottomLeftCorner, bottomRightCorner;

    /**
     * Mode tabs. tracingTab and tracingAltTab both lead to tracing mode. The selected flag marks
     * the active mode and makes a repeated click return early, and lockTabsFlag disables all four
     * while a result is pending.
     */
    private ViewGroup tracingTab;
    private ViewGroup tracingAltTab;
    private ViewGroup authenticTab;
    private ViewGroup qrTab;
    /**
     * Shown in tracing and authentic modes. It is removed from layout (GONE) in QR mode and in
     * developer mode.
     */
    private ViewGroup resultPanel;

    /**
     * Its selected flag mirrors the torch state. onPause turns the torch off and clears the flag,
     * so the two stay in step.
     */
    private View flashlightButton;
    /**
     * Visible only in tracing mode. The authentic and QR modes hide it.
     */
    private TextView statusHint;

    /**
     * 监测到真实码后，将码的位置显示的view
     */
    private View codeAreaMarker;

    /**
     * 结果的ImageView控件
     */
    private ImageView resultIcon;

    /**
     * 结果的ImageView-旋转动画
     */
    private ObjectAnimator rotationAnimator;

    /**
     * 消息提示文字
     */
    private TextView messageText;
    /**
     * Fade-in and fade-out animators for messageText are created on first use and then reused.
     * Each call to showMessageText replaces the hide timer held in messageHideDisposable.
     */
    private ObjectAnimator messageFadeInAnimator;
    private ObjectAnimator messageFadeOutAnimator;
    private Disposable messageHideDisposable;

    /**
     * 用于多个TAB切换时进行互斥扫码锁
     */
    private boolean tabsLocked = false;

    /**
     * 上一次溯源识别到的码值
     */
    private String lastTraceResult;

    /**
     * 底纹检测进度延时任务
     */
    private Disposable authenticDelayDisposable;

    /**
     * Both dialogs are kept so that showLocationDialog and showPermissionDialog can refuse to open
     * a second copy while one is still showing. locationReceiver is kept so onDestroy can
     * unregister it.
     */
    private AlertDialog locationDialog;
    private QMUIDialog messageDialog;
    private BroadcastReceiver locationReceiver;

    /**
     * The keep-screen-on flag is set before super.onCreate. The three setup calls depend on their
     * order: bindViews fills the view fields that bindClickListeners attaches to, and
     * setupComponents then creates the scan manager and applies the first mode.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanning);
        // The status bar is made translucent so the layout draws under it. bindViews then pushes
        // statusBarView down by the status bar height.
        QMUIStatusBarHelper.translucent(this);
        bindViews();
        bindClickListeners();
        setupComponents();
    }

    /**
     * 控件初始化
     */
    private void bindViews() {
        final View statusBarView = findViewById(R.id.statusBarView);
        // The margin is set in a posted runnable, so it runs after the view is attached and its
        // ConstraintLayout params are filled in. The cast requires statusBarView's parent to be a
        // ConstraintLayout.
        statusBarView.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarView.getLayoutParams();
                layoutParams.topMargin = QMUIStatusBarHelper.getStatusbarHeight(ScanningActivity.this);
                statusBarView.setLayoutParams(layoutParams);
            }
        });

        previewView = findViewById(R.id.previewView);
        previewContainer = findViewById(R.id.previewContainer);
        // setPreviewAssist runs after layout, when previewContainer and previewView have measured
        // sizes. scanManager is only created later in setupComponents, but that call still happens
        // inside onCreate, so it finishes before this posted runnable runs.
        previewContainer.post(new Runnable() {
            @Override
            public void run() {
                scanManager.setPreviewAssist(previewContainer, previewView);
            }
        });

        topLeftCorner = findViewById(R.id.topLeftCorner);
        topRightCorner = findViewById(R.id.topRightCorner);
        bottomLeftCorner = findViewById(R.id.bottomLeftCorner);
        bottomRightCorner = findViewById(R.id.bottomRightCorner);

        tracingTab = findViewById(R.id.tracingTab);
        qrTab = findViewById(R.id.qrTab);
        tracingAltTab = findViewById(R.id.tracingAltTab);
        authenticTab = findViewById(R.id.authenticTab);

        resultPanel = findViewById(R.id.resultPanel);
        statusHint = findViewById(R.id.statusHint);

        codeAreaMarker = findViewById(R.id.codeAreaMarker);

        resultIcon = findViewById(R.id.resultIcon);
        messageText = findViewById(R.id.messageText);

        progressContainer = findViewById(R.id.progressContainer);
        authenticProgress = findViewById(R.id.qrProgress);

        scanLine = findViewById(R.id.scanLine);
    }

    /**
     * 点击事件绑定
     */
    private void bindClickListeners() {
        findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        flashlightButton = findViewById(R.id.flashlightButton);
        // Toggles the torch and records the new state in the button's selected flag. It does
        // nothing until the scan manager exists.
        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scanManager == null) {
                    return;
                }
                if (flashlightButton.isSelected()) {
                    flashlightButton.setSelected(false);
                    scanManager.switchFlashlight(false);
                } else {
                    flashlightButton.setSelected(true);
                    scanManager.switchFlashlight(true);
                }
            }
        });

        // Each tab ignores a click while it is already selected, so applyScanType runs only on a
        // real mode change. tracingTab and tracingAltTab both select tracing.
        tracingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracingTab.isSelected()) {
                    return;
                }
                applyScanType(ScanType.tracing);
            }
        });

        tracingAltTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracingAltTab.isSelected()) {
                    return;
                }
                applyScanType(ScanType.tracing);
            }
        });

        authenticTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (authenticTab.isSelected()) {
                    return;
                }
                applyScanType(ScanType.authenticIdentification);
            }
        });

        qrTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrTab.isSelected()) {
                    return;
                }
                applyScanType(ScanType.qr);
            }
        });

        // 接收定位信息
        LibLocalBroadcastManager.getInstance().register(locationReceiver = new BroadcastReceiver() {
            // Receives broadcasts with the action "location_info" and forwards the
            // ScanLocationInfo extra to the scan manager. getParcelableExtra gives null when the
            // extra is missing, and the instanceof test is false for null and for any other type,
            // so such intents are ignored.
            @Override
            public void onReceive(Context context, Intent intent) {
                Object object = intent.getParcelableExtra("location_info");
                if (object instanceof ScanLocationInfo) {
                    ScanLocationInfo info = (ScanLocationInfo) object;
                    if (scanManager != null) {
                        scanManager.setLocationDetails(info);
                    }
                }
            }
        }, new IntentFilter("location_info"));
    }

    /**
     * 初始化组件对象
     */
    private void setupComponents() {
        // initScanManager must come first, because applyScanType calls scanManager.setScanMode and
        // the developer panel's authenticTab.callOnClick goes through the same path. Tracing is
        // the starting mode, and in developer mode the panel replaces it with authentic mode.
        initScanManager();
        applyScanType(ScanType.tracing);
        initVoiceAndVibrator();
        if (SDKManager.getInstance().isDeveloperMode()) {
            initDeveloperPanel();
        }
    }

    /**
     * 初始化SDK-相关的
     */
    private void initScanManager() {
        // init is called before any listener or setting is registered on the manager.
        scanManager = new PriberioScanManager();
        scanManager.init();
        // 监听结果回调(包含错误信息)
        scanManager.registerScanListener(new OnScanListener() {
            @Override
            public void onAuthenticProgressing(ScanResult scanResult) {
                // Only the first progress callback of a run starts the progress, vibration and
                // sound. Every callback advances the progress.
                if (!authenticProgress.isActive()) {
                    vibrator.vibrate();
                    voicePlayer.play();
                    authenticProgress.start();
                }
                // 如果处于认伪的识别中，且监测到了底纹，则启动倒计时任务
                if (scanManager.getCurrentScanType() == ScanType.authenticIdentification && progressContainer.getVisibility() == View.VISIBLE && authenticProgress.isActive()) {
                    // Each progress callback in authentic mode, with the bar visible, advances it
                    // by 10. Only one reset timer runs at a time: a new one starts only when none
                    // exists or the last has finished or been disposed. If no success arrives
                    // within DELAY_SECOND (2) seconds, the bar goes back to resetProgress(1). For
                    // example, three callbacks inside those 2 seconds advance it three times, then
                    // the timer fires and resets it.
                    authenticProgress.advanceProgress(10);
                    if (authenticDelayDisposable == null || authenticDelayDisposable.isDisposed()) {
                        authenticDelayDisposable = Observable.timer(DELAY_SECOND, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                authenticProgress.resetProgress(1);
                            }
                        }).subscribe();
                    }
                }
            }


            @Override
            public void onScanQr(ScanResult scanResult) {
                String qrText = scanResult.result;
                if (qrText == null || TextUtils.isEmpty(qrText)) {
                    scanManager.decodeReset();
                } else if (qrText.contains("http://") || qrText.contains("https://")) {
                    showQrResultPage(scanResult);
                } else {
                    showMessageText(scanResult.result);
                    scanManager.decodeReset();
                }
            }

            // In authentic mode the decoded result waits in waitForAuthenticProgress until the
            // progress bar completes. The result page therefore never opens before the bar
            // finishes in that mode.
            @Override
            public void onScanPriberio(ScanResult scanResult) {
                // 区分溯源跟认伪的识别跳页面方式
                if (scanManager.getCurrentScanType() == ScanType.tracing) {
                    // 播放缩放动画后跳转页面
                    playResultScaleAnimation(scanResult);
                } else {
                    // 认伪--等待进度条结束后再跳页面
                    waitForAuthenticProgress(scanResult);
                }
            }

            // Every error clears the tab lock and hides the result icon before
            // handleScanResultState picks the reaction. This way modes can be switched again
            // whatever the outcome.
            @Override
            public void onError(ScanResult scanResult) {
                // 解锁多个tab切换功能
                unlockTabsFlag();
                if (resultIcon != null && resultIcon.getVisibility() == View.VISIBLE) {
                    resultIcon.setVisibility(View.INVISIBLE);
                }
                handleScanResultState(scanResult);

            }
        }, new ScanHelperCallback() {
            @Override
            public void onTraceSuccessCallback(String authenticCode, int cameraFlag, int currentMode) {
                // A different code than last time, found while the progress bar is showing,
                // abandons the run. The bar stops, the new code is remembered and nothing else
                // happens. For example, lastTraceResult "A" followed by "B" stops the bar, while
                // "A" again passes on. When lastTraceResult is still empty, the first code always
                // passes on.
                if (!TextUtils.isEmpty(lastTraceResult) && !lastTraceResult.equals(authenticCode) && progressContainer.getVisibility() == View.VISIBLE) {
                    authenticProgress.stop();
                    lastTraceResult = authenticCode;
                    return;
                }
                lastTraceResult = authenticCode;
                // In authentic mode a found code only restarts the reset timer, and only if a
                // timer was created earlier. The spinner and tab lock wait for
                // onAuthenticSuccessCallback. In the other modes the result state is shown at
                // once: tabs locked, preview stopped, a spinning icon, vibration and sound.
                if (scanManager.getCurrentScanType() == ScanType.authenticIdentification) {
                    // 取消上一次的倒计时任务并重新开始
                    if (authenticDelayDisposable != null) {
                        authenticDelayDisposable.dispose();
                        authenticDelayDisposable = Observable.timer(DELAY_SECOND, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                authenticProgress.resetProgress(1);
                            }
                        }).subscribe();
                    }
                } else {
                    // 锁定多个tab切换功能
                    lockTabsFlag();
                    // Preview stays stopped while the result is resolved. onTraceFailureCallback
                    // and several branches of handleScanResultState call resumePreview to restart
                    // it.
                    scanManager.stopPreview();
                    resultIcon.setVisibility(View.VISIBLE);
                    resultIcon.setImageResource(R.drawable.ic_code_animation);
                    // The code marker is hidden so it does not sit over the result icon.
                    // onCodeAreaPositionCallback also keeps it hidden while the icon is visible.
                    codeAreaMarker.setVisibility(View.INVISIBLE);

                    // 播放动画
                    if (rotationAnimator == null) {
                        // Created once and reused: one full turn every 1500 ms at linear speed,
                        // repeating until playResultScaleAnimation cancels it.
                        rotationAnimator = ObjectAnimator.ofFloat(resultIcon, "rotation", 0f, 360f);
                        rotationAnimator.setDuration(1500);
                        rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                        rotationAnimator.setInterpolator(new LinearInterpolator());
                    }
                    rotationAnimator.start();
                    // 震动
                    vibrator.vibrate();
                    // 语音提示
                    voicePlayer.play();
                }
            }

            @Override
            public void onPicScoreCallback(int score) {

            }

            // Acts only when a result was pending, that is when lockTabsFlag set tabsLocked. It
            // then clears the lock, resets decoding, resumes preview and hides the spinner.
            // Without a lock the call changes nothing.
            @Override
            public void onTraceFailureCallback() {
                // 恢复到检测状态
                if (tabsLocked) {
                    unlockTabsFlag();
                    scanManager.decodeReset();
                    scanManager.resumePreview();
                    if (resultIcon != null && resultIcon.getVisibility() == View.VISIBLE) {
                        resultIcon.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public void onDistanceWarning(int distance) {
            }

            @Override
            public void onAuthenticSuccessCallback(int cameraFlag, int currentMode) {
                // Counts only in authentic mode with the bar visible. The pending reset timer is
                // disposed first, so it cannot pull the bar back while finishProgress plays. The
                // spinner, lock, vibration and sound follow in onComplete, the same steps the
                // non-authentic branch of onTraceSuccessCallback takes at once.
                if (scanManager.getCurrentScanType() == ScanType.authenticIdentification && progressContainer.getVisibility() == View.VISIBLE) {
                    if (authenticDelayDisposable != null) {
                        authenticDelayDisposable.dispose();
                    }
                    authenticProgress.finishProgress(new AuthenticProgress.Callback() {
                        @Override
                        public void onComplete() {
                            // 锁定多个tab切换功能
                            lockTabsFlag();
                            scanManager.stopPreview();
                            resultIcon.setVisibility(View.VISIBLE);
                            resultIcon.setImageResource(R.drawable.ic_code_animation);
                            codeAreaMarker.setVisibility(View.INVISIBLE);

                            // 播放动画
                            if (rotationAnimator == null) {
                                rotationAnimator = ObjectAnimator.ofFloat(resultIcon, "rotation", 0f, 360f);
                                rotationAnimator.setDuration(1500);
                                rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
                                rotationAnimator.setInterpolator(new LinearInterpolator());
                            }
                            rotationAnimator.start();
                            // 震动
                            vibrator.vibrate();
                            // 语音提示
                            voicePlayer.play();
                        }
                    });
                }
            }

            @Override
            public void onCodeAreaPositionCallback(int codeStatus, int frameHeight, int frameWidth, int top, int left, int[][] edge) {
                // A top or left of -1 means no code position, and the marker is hidden. Otherwise
                // a location is requested on every such callback. The marker also stays hidden
                // while the result icon is shown, and in QR mode.
                if (top != -1 && left != -1) {
                    requestLocation();
                    if (resultIcon.getVisibility() == View.VISIBLE) {
                        codeAreaMarker.setVisibility(View.INVISIBLE);
                        return;
                    }
                    if (scanManager.getCurrentScanType() == ScanType.qr) {
                        // 二维码模式不显示标记
                        return;
                    }
                    if (codeAreaMarker.getVisibility() != View.VISIBLE) {
                        codeAreaMarker.setVisibility(View.VISIBLE);
                    }
                    // 按预览控件的尺寸换算坐标，水平方向计算出的点的坐标需要换算镜像过去
                    float displayTop = (top * 1.0f * (previewView.getMeasuredHeight() * 1.0f / (frameHeight * 1.0f)));
                    // Frame coordinates are scaled to the preview size on each axis, and the
                    // horizontal value is mirrored. Take a 900×1600 preview and a 450×800 frame:
                    // top 100 becomes 200 and left 50 becomes 100, so the marker's X is 900 − 100
                    // = 800. setX and setY place the marker by its top-left corner.
                    float displayLeft = (left * 1.0f * (previewView.getMeasuredWidth() * 1.0f / (frameWidth * 1.0f)));
                    float displayRight = previewView.getMeasuredWidth() - displayLeft;
                    codeAreaMarker.setX(displayRight);
                    codeAreaMarker.setY(displayTop);
                } else {
                    codeAreaMarker.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onLightSuggestion(int suggestion) {

            }
        });
        // App and phone info are passed to the manager once, during setup. Both objects are built
        // fresh by the public builder methods further down.
        scanManager.setAppInfo(buildAppInfo());
        scanManager.setPhoneInfo(buildPhoneInfo());
        // 不使用HMS ScanKit二维码识别功能
        scanManager.setHMSScanKitEnable(false);
        // 不使用自动变焦二维码
        scanManager.setQRCodeAutoZoomEnable(false);

        // 强制进行定位
        scanManager.setLocationInfoForced(true);
    }

    /**
     * Requires both the fine and the coarse location permission. With both granted, a cached
     * location goes straight to the scan manager, and when none is cached startLocation is called.
     * Without them the location dialog opens. Its showing-guard keeps the frequent calls from
     * onCodeAreaPositionCallback from stacking dialogs.
     */
    private void requestLocation() {
        // 传递当前位置
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ScanLocationInfo locationInfo = LocationInfoUtil.getLastLocation();
            if (locationInfo == null) {
                LocationInfoUtil.startLocation();
            } else if (scanManager != null) {
                scanManager.setLocationDetails(locationInfo);
            }
        } else {
            // 弹出授权窗口
            showLocationDialog();
        }

    }

    /**
     * 设置语音播放和震动
     */
    private void initVoiceAndVibrator() {
        // voicePlayer is built on the activity and prepared here. vibrator is built on mContext.
        voicePlayer = new Voice(this);
        voicePlayer.prepare();
        vibrator = new Vibrate(mContext);
    }

    /**
     * 开发者模式下初始化面板
     */
    @SuppressLint("SetTextI18n")
    private void initDeveloperPanel() {
        // 查看相机配置
        View cameraConfigView = findViewById(R.id.cameraConfig);
        cameraConfigView.setVisibility(View.VISIBLE);
        // Serializes the current camera parameters to a JSON string with fastjson and passes it as
        // the EXTRA_CAMERA_PARAMETER extra. A null parameter object shows a toast instead of
        // opening CameraConfigActivity.
        cameraConfigView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraAgent.CameraParameter cameraParameter = scanManager.getCameraParameter();
                if (cameraParameter != null) {
                    Intent intent = new Intent(v.getContext(), CameraConfigActivity.class);
                    intent.putExtra(CameraConfigActivity.EXTRA_CAMERA_PARAMETER, JSON.toJSONString(cameraParameter));
                    startActivity(intent);
                } else {
                    ToastUtil.show(v.getContext(), "获取相机配置参数异常!");
                }
            }
        });

        // 默认切换到认伪模式
        authenticTab.callOnClick();

        // Authentic mode has just been selected through the tab's own click handler. The tracing
        // and QR tabs, the result panel and the progress bar are then hidden. With
        // progressContainer gone, the progress and success branches that need a visible bar do not
        // run in developer mode.
        findViewById(R.id.developPanel).setVisibility(View.VISIBLE);
        tracingTab.setVisibility(View.GONE);
        qrTab.setVisibility(View.GONE);
        resultPanel.setVisibility(View.GONE);
        progressContainer.setVisibility(View.GONE);

        final TextView areaCodeText = findViewById(R.id.tv_code_test);
        final TextView qualityText = findViewById(R.id.tv_quality);
        final TextView spacingText = findViewById(R.id.tv_spacing);
        final TextView warnSpacingText = findViewById(R.id.tv_warn_spacing);
        // 测试相机是否可以拍照
        findViewById(R.id.iconCamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanManager.takePhoto();
            }
        });

        // 胶卷码解码开关
        Switch filmDecode = findViewById(R.id.filmDecode);
        // The switch starts from the SDK's current film decode setting and writes each change
        // straight back through toggleFilmDecodePic.
        filmDecode.setChecked(SDKManager.getInstance().isFilmDecodePic());
        filmDecode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SDKManager.getInstance().toggleFilmDecodePic(isChecked);
            }
        });

        // camera2相机启用开关
        Switch useCamera2 = findViewById(R.id.useCamera2);
        useCamera2.setChecked(CameraConfiguration.isUseCamera2);
        // Writes the static CameraConfiguration.isUseCamera2 flag, then calls onStop and onResume
        // directly. onResume calls startScan again, so the camera is reopened with the new
        // setting.
        useCamera2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                CameraConfiguration.isUseCamera2 = isChecked;
                // 关闭预览
                onStop();
                // 切换完成后重新打开预览
                onResume();
            }
        });

        // 自定义数值开关
        Switch customConstantsSwitch = findViewById(R.id.customConstants);
        customConstantsSwitch.setVisibility(View.VISIBLE);
        // When checked, Constants.Test.customValue is set and the four current values are shown
        // for editing. When unchecked, dot size and picture quality are restored from the server
        // auth parameters and the labels are hidden, while MIN_SIZE and MAX_SIZE keep their
        // current values. The label MaxSpacing shows MIN_SIZE and WarnSpacing shows MAX_SIZE.
        customConstantsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Constants.Test.customValue = true;
                    areaCodeText.setVisibility(View.VISIBLE);
                    areaCodeText.setText("DotSize: " + Constants.ScanInfo.MAX_DOT_SIZE);
                    qualityText.setVisibility(View.VISIBLE);
                    qualityText.setText("Quality: " + Constants.ScanInfo.PIC_QUALITY);
                    spacingText.setVisibility(View.VISIBLE);
                    spacingText.setText("MaxSpacing: " + Constants.ScanInfo.MIN_SIZE);
                    warnSpacingText.setVisibility(View.VISIBLE);
                    warnSpacingText.setText("WarnSpacing: " + Constants.ScanInfo.MAX_SIZE);
                } else {
                    Constants.Test.customValue = false;
                    Constants.ScanInfo.MAX_DOT_SIZE = SDKManager.getInstance().getServerAuthParam().getDotSize();
                    Constants.ScanInfo.PIC_QUALITY = SDKManager.getInstance().getServerAuthParam().getPicQuality();
                    areaCodeText.setVisibility(View.GONE);
                    qualityText.setVisibility(View.GONE);
                    spacingText.setVisibility(View.GONE);
                    warnSpacingText.setVisibility(View.GONE);
                }
            }
        });

        // 设置相机-焦距开关
        final TextView zoomText = findViewById(R.id.tv_zoom);
        zoomText.setVisibility(View.VISIBLE);
        zoomText.setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
        // A click opens a NumberEditorDialog seeded with the current zoom through the
        // "default_value" argument. Confirming stores the value in the static
        // Constants.CURRENT_CAMERA_ZOOM, updates the label and asks the manager to apply it with
        // zoomByConstants. A long press opens the seek bar popup.
        zoomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.CURRENT_CAMERA_ZOOM);
                NumberEditorDialog neDialog = new NumberEditorDialog();
                neDialog.setArguments(bundle);
                neDialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                neDialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int value) {
                        Constants.CURRENT_CAMERA_ZOOM = value;
                        zoomText.setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
                        scanManager.zoomByConstants();
                    }
                });
            }
        });
        zoomText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showZoomSeekBarPopup(v);
                return false;
            }
        });

        // 区域码开关
        areaCodeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.ScanInfo.MAX_DOT_SIZE);
                NumberEditorDialog neDialog = new NumberEditorDialog();
                neDialog.setArguments(bundle);
                neDialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                neDialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int value) {
                        Constants.ScanInfo.MAX_DOT_SIZE = value;
                        areaCodeText.setText("DotSize: " + Constants.ScanInfo.MAX_DOT_SIZE);
                    }
                });
            }
        });

        // 图像质量开关
        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.ScanInfo.PIC_QUALITY);
                NumberEditorDialog neDialog = new NumberEditorDialog();
                neDialog.setArguments(bundle);
                neDialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                neDialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int value) {
                        Constants.ScanInfo.PIC_QUALITY = value;
                        qualityText.setText("Quality: " + Constants.ScanInfo.PIC_QUALITY);
                    }
                });
            }
        });

        // 码点间距开关
        spacingText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.ScanInfo.MIN_SIZE);
                NumberEditorDialog neDialog = new NumberEditorDialog();
                neDialog.setArguments(bundle);
                neDialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                neDialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int value) {
                        // Setting MIN_SIZE also recomputes MAX_SIZE as 1.25 times it, rounded. For
                        // example, 40 gives 50, and 30 gives 37.5, which Math.round turns into 38.
                        Constants.ScanInfo.MIN_SIZE = value;
                        spacingText.setText("MaxSpacing: " + Constants.ScanInfo.MIN_SIZE);
                        // 将警戒距重新设置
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
    }


    /**
     * 根据扫描结果的状态，完成对应处理
     */
    private void handleScanResultState(ScanResult scanResult) {
        // The four failure states share one path: the result text is shown (or the
        // recognition_failed string if the text is empty), then decoding is reset and preview
        // resumed. States not listed also reset and resume, but show nothing.
        int scanMode = scanResult.scanType;
        String resultContent = scanResult.result;
        switch (scanResult.state) {
            case OnScanListener.FAIL:
            case OnScanListener.NO_NETWORK_EXCEPTION:
            case OnScanListener.PRIBERIO_KEY_ERROR:
            case OnScanListener.REQUEST_FAIL:
                // 提示识别结果或错误信息
                showMessageText(TextUtils.isEmpty(resultContent) ? getResources().getString(R.string.recognition_failed) : resultContent);
                scanManager.decodeReset();
                scanManager.resumePreview();
                break;
            // scanResult.scanType is compared with the authentic mode value. A code read in
            // authentic mode proposes tracing, and any other mode proposes authentic. Only the
            // dialog's dismissal resets decoding, resumes preview and switches to the proposed
            // mode.
            case OnScanListener.SCAN_MODE_ERROR:
                // 扫码模式不匹配
                if (ScanType.authenticIdentification.getValue() == scanMode) {
                    // 底纹
                    showModeMismatchDialog(ScanType.tracing, new ScanModeNotMatchDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            scanManager.decodeReset();
                            scanManager.resumePreview();
                            applyScanType(ScanType.tracing);
                        }
                    });
                } else {
                    // 原生码
                    showModeMismatchDialog(ScanType.authenticIdentification, new ScanModeNotMatchDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            scanManager.decodeReset();
                            scanManager.resumePreview();
                            applyScanType(ScanType.authenticIdentification);
                        }
                    });
                }
                break;
            // A copy code opens AuthenticErrorActivity without resetting decoding here. onResume
            // calls startScan when that screen is left.
            case OnScanListener.SCAN_RESULT_CODECOPY:
                startActivity(new Intent(mContext, AuthenticErrorActivity.class));
                break;
            // showLocationDialog stops preview, and that dialog's dismiss listener resumes it. If
            // a location dialog is already showing, the method returns at once, so here only
            // decoding is reset.
            case OnScanListener.LOCATION_ERROR:
                // 定位相关的提示
                showLocationDialog();
                scanManager.decodeReset();
                break;
            // showTestInfo resets decoding itself before filling the developer panels.
            case OnScanListener.TEST_INFO:
                // 测试模式
                showTestInfo(scanResult.testInfo);
                break;
            default:
                scanManager.decodeReset();
                scanManager.resumePreview();
                break;
        }
    }

    /**
     * 显示需要授权的定位相关弹窗
     */
    private void showLocationDialog() {
        // Returns early while a location dialog is already up. Repeated calls then neither stack
        // dialogs nor stop the preview again.
        if (locationDialog != null && locationDialog.isShowing()) {
            return;
        }
        // 先判断定位是否有权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //没有定位权限
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.cancle));
            // The cancel label is wrapped in a SpannableString, so its whole length is drawn in
            // color_blue_1.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_1)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // One of three dialogs is built. Missing permission asks for both location
            // permissions. Permission granted with the location service off leads to the system
            // location settings. Permission and service both present means locating failed, so
            // location is restarted. Each dialog resumes preview when dismissed.
            locationDialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.open_location_permisssions))
                    .setNegativeButton(spannableString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request code 10001 is the one matched in
                            // onRequestPermissionsResult.
                            dialog.dismiss();
                            // 请求定位权限
                            ActivityCompat.requestPermissions(
                                    ScanningActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    10001);

                        }
                    }).setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (scanManager != null) {
                                scanManager.resumePreview();
                            }
                        }
                    }).show();
        } else {
            //定位权限完成，判断是否打开了定位服务
            if (!LocationManager.getInstance().isLocationEnabled()) {
                locationDialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.open_location_service))
                        .setNegativeButton(getResources().getString(R.string.cancle), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setPositiveButton(getResources().getString(R.string.set_up), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Opens the system location source settings screen through
                                // startActivityForResult with request code 0.
                                Intent settingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(settingIntent, 0);
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (scanManager != null) {
                                    scanManager.resumePreview();
                                }
                            }
                        }).show();
            } else {
                locationDialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.location_error))
                        .setPositiveButton(getResources().getString(R.string.i_know), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // In this branch permission and the location service are both
                                // available, so confirming only restarts locating through
                                // LocationManager.
                                LocationManager.getInstance().restartLocation();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (scanManager != null) {
                                    scanManager.resumePreview();
                                }
                            }
                        }).show();
            }
        }
        // Preview stops after whichever of the three dialogs was shown, and that dialog's dismiss
        // listener resumes it.
        if (scanManager != null) {
            scanManager.stopPreview();
        }
    }

    /**
     * 等待认伪动画结束，再跳转页面
     *
     * @param scanResult 扫码结果
     */
    private void waitForAuthenticProgress(final ScanResult scanResult) {
        // 取消底纹检测的延时任务
        if (authenticDelayDisposable != null && !authenticDelayDisposable.isDisposed()) {
            // The reset timer is disposed so it cannot pull the bar back before it completes. The
            // scale animation and page jump go to runOnComplete, so they wait for the bar to
            // finish.
            authenticDelayDisposable.dispose();
        }
        authenticProgress.runOnComplete(new AuthenticProgress.Callback() {
            @Override
            public void onComplete() {
                playResultScaleAnimation(scanResult);
            }
        });
    }

    /**
     * 缩放动画的形式
     *
     * @param scanResult 识别结果
     */
    private void playResultScaleAnimation(final ScanResult scanResult) {
        // 停止图标旋转动画
        if (rotationAnimator != null) {
            // Stops the endless spin and turns the icon upright before it switches to the success
            // image.
            rotationAnimator.cancel();
        }
        resultIcon.setRotation(0);
        resultIcon.setImageResource(R.drawable.ic_success);

        // Scales from 0 to full size around the view's center over 1000 ms. OvershootInterpolator
        // makes it pass full size briefly and settle back.
        ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 解锁多个tab切换功能
                unlockTabsFlag();
                // Tabs are unlocked once the animation ends. A null result only resets decoding,
                // and any other result goes to showWebResultPage.
                if (scanResult == null) {
                    scanManager.decodeReset();
                } else {
                    // 跳转
                    showWebResultPage(scanResult);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        resultIcon.startAnimation(scaleAnimation);
    }

    /**
     * 跳转webview页面，结果为网址
     */
    private void showWebResultPage(ScanResult scanResult) {
        ScanCodeShowInfo scanCodeShowInfo = new ScanCodeShowInfo();
        String ip = scanResult.result;
        if (TextUtils.isEmpty(ip)) {
            return;
        }
        if (!ip.startsWith("http://") && !ip.startsWith("https://")) {
            ip = "http://" + ip;
        }
        scanCodeShowInfo.setIp(ip);
        scanCodeShowInfo.setScanType(scanResult.scanType == 0 ? ScanType.tracing : ScanType.authenticIdentification);
        // Both result paths post under the key "key_activity_web_scan_info" with postStickyEvent
        // before they start ScanResultsActivity.
        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", scanCodeShowInfo);
        startActivity(new Intent(mContext, ScanResultsActivity.class));
    }

    /**
     * 跳转Web页面（网址形式的二维码内容）
     *
     * @param scanResult 识别结果
     */
    private void showQrResultPage(ScanResult scanResult) {
        // Only addresses on the app's own server get extra parameters, appended directly with '&'.
        // These are the cached lon, lat and addr when a location exists, then userid=-1, and
        // model, imei and osversion from a freshly built PhoneInfo. Other addresses pass through
        // unchanged, and the scan type is always qr.
        String ip = scanResult.result;
        if (isOwnServerUrl(ip)) {
            // 自己服务器的地址-需要拼接相关参数-取缓存的定位值
            ScanLocationInfo locationInfo = LocationInfoUtil.getLastLocation();
            if (locationInfo != null) {
                ip += "&lon=" + locationInfo.getLongitude() + "&lat=" + locationInfo.getLatitude() + "&addr=" + locationInfo.getDetailAddress();
            }
            ip += "&userid=-1";
            PhoneInfo phoneInfo = buildPhoneInfo();
            ip += "&model=" + phoneInfo.getModel() + "&imei=" + phoneInfo.getImei() + "&osversion=" + phoneInfo.getOsVersion();
        }
        ScanCodeShowInfo scanCodeShowInfo = new ScanCodeShowInfo();
        scanCodeShowInfo.setIp(ip);
        scanCodeShowInfo.setScanType(ScanType.qr);
        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", scanCodeShowInfo);
        startActivity(new Intent(mContext, ScanResultsActivity.class));
    }

    /**
     * 判断网址是否指向自己服务器（协议为http/https，主机和端口与服务器地址一致）
     */
    private boolean isOwnServerUrl(String url) {
        // Compares the scanned address with NetBaseUrl's base by scheme, host and port. Empty
        // input, a missing scheme or base host, any user-info part, or a scheme other than http or
        // https gives false. Host comparison ignores case, and the path plays no part. Uri.getPort
        // returns -1 when no port is written, so a base without a port matches only targets that
        // also have none.
        String baseUrl = NetBaseUrl.getBaseUrl();
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri base = Uri.parse(baseUrl.trim());
        Uri target = Uri.parse(url.trim());
        String scheme = target.getScheme();
        String baseHost = base.getHost();
        if (scheme == null || baseHost == null || target.getUserInfo() != null) {
            return false;
        }
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            return false;
        }
        return baseHost.equalsIgnoreCase(target.getHost()) && base.getPort() == target.getPort();
    }

    /**
     * 锁定-tab切换的，用于未完成操作时不可切换
     */
    private void lockTabsFlag() {
        // Sets tabsLocked and disables all four tabs. onTraceFailureCallback reads the flag to
        // tell whether a result was pending, and unlockTabsFlag undoes both.
        tabsLocked = true;
        tracingTab.setEnabled(false);
        tracingAltTab.setEnabled(false);
        authenticTab.setEnabled(false);
        qrTab.setEnabled(false);
    }

    /**
     * 解锁-tab切换的
     */
    private void unlockTabsFlag() {
        tabsLocked = false;
        tracingTab.setEnabled(true);
        tracingAltTab.setEnabled(true);
        authenticTab.setEnabled(true);
        qrTab.setEnabled(true);
    }

    /**
     * 切换模式的提示弹窗
     */
    private void showModeMismatchDialog(ScanType scanType, ScanModeNotMatchDialog.OnDismissListener listener) {
        // Passes the proposed mode value under "type" and the dismiss listener as a Serializable
        // argument under "listener". setCancelable(false) stops back presses and outside touches
        // from closing the dialog.
        ScanModeNotMatchDialog scanModeMismatchDialog = new ScanModeNotMatchDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", scanType.getValue());
        bundle.putSerializable("listener", listener);
        scanModeMismatchDialog.setArguments(bundle);
        scanModeMismatchDialog.setCancelable(false);
        scanModeMismatchDialog.show(getSupportFragmentManager(), ScanModeNotMatchDialog.class.getSimpleName());
    }

    /**
     * 应用选中的扫码模式
     */
    private void applyScanType(ScanType scanType) {
        // Sets the SDK's scan mode first and then the matching UI. A type other than the three
        // handled leaves both unchanged.
        if (scanType == ScanType.tracing) {
            // 溯源
            scanManager.setScanMode(ScanType.tracing.getValue());
            showTracingMode();
        } else if (scanType == ScanType.authenticIdentification) {
            // 认伪
            scanManager.setScanMode(ScanType.authenticIdentification.getValue());
            showAuthenticMode();
        } else if (scanType == ScanType.qr) {
            // 扫码
            scanManager.setScanMode(ScanType.qr.getValue());
            showQrMode();
        }
    }

    /**
     * 显示溯源模式
     */
    private void showTracingMode() {
        // Shows the frame and the hint, hides the progress bar and the scan line, and marks both
        // tracing tabs selected. A progress run left over from authentic mode is stopped.
        resultPanel.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.VISIBLE);

        topLeftCorner.setVisibility(View.VISIBLE);
        topRightCorner.setVisibility(View.VISIBLE);
        bottomLeftCorner.setVisibility(View.VISIBLE);
        bottomRightCorner.setVisibility(View.VISIBLE);
        // 溯源模式下隐藏进度条，显示提示
        progressContainer.setVisibility(View.INVISIBLE);
        statusHint.setVisibility(View.VISIBLE);

        qrTab.setSelected(false);
        tracingTab.setSelected(true);
        tracingAltTab.setSelected(true);
        authenticTab.setSelected(false);

        hideScanLine();

        // 如果进度仍在进行，则重置
        if (authenticProgress.isActive()) {
            authenticProgress.stop();
        }
    }

    /**
     * 显示认伪模式
     */
    private void showAuthenticMode() {
        // tracingTab stays selected here as well, so a click on it returns early, and
        // tracingAltTab is the tab that leads back to tracing. The progress bar is made visible,
        // which the progress and success callbacks require before they act.
        resultPanel.setVisibility(View.VISIBLE);
        previewContainer.setVisibility(View.VISIBLE);

        topLeftCorner.setVisibility(View.VISIBLE);
        topRightCorner.setVisibility(View.VISIBLE);
        bottomLeftCorner.setVisibility(View.VISIBLE);
        bottomRightCorner.setVisibility(View.VISIBLE);
        // 认伪模式才展示进度条
        progressContainer.setVisibility(View.VISIBLE);
        statusHint.setVisibility(View.INVISIBLE);

        qrTab.setSelected(false);
        tracingTab.setSelected(true);
        tracingAltTab.setSelected(false);
        authenticTab.setSelected(true);

        hideScanLine();
    }

    /**
     * 显示二维码模式
     */
    private void showQrMode() {
        // Hides the result panel, the preview container, the frame, the progress bar, the hint and
        // the code marker, marks only qrTab selected, and starts the scan line.
        resultPanel.setVisibility(View.GONE);
        previewContainer.setVisibility(View.INVISIBLE);

        topLeftCorner.setVisibility(View.INVISIBLE);
        topRightCorner.setVisibility(View.INVISIBLE);
        bottomLeftCorner.setVisibility(View.INVISIBLE);
        bottomRightCorner.setVisibility(View.INVISIBLE);
        progressContainer.setVisibility(View.INVISIBLE);
        statusHint.setVisibility(View.INVISIBLE);
        codeAreaMarker.setVisibility(View.INVISIBLE);

        qrTab.setSelected(true);
        tracingTab.setSelected(false);
        tracingAltTab.setSelected(false);
        authenticTab.setSelected(false);

        // 播放扫描线
        startScanLineAnimation();
    }

    /**
     * 显示消息提示
     *
     * @param message 消息
     */
    private void showMessageText(String message) {
        // The new text shows at once. If the fade-out is running, it is cancelled and the fade-in
        // restarts from the current alpha, for example 0.4 → 1 instead of 0 → 1, and that start
        // value is kept for later runs. The fade-in is created and started on first use. After
        // that it is restarted only when alpha is below 1.
        messageText.setText(message);
        if (messageFadeOutAnimator != null && messageFadeOutAnimator.isRunning()) {
            messageFadeOutAnimator.cancel();
            // 设置透明度的始值
            messageFadeInAnimator.setFloatValues(messageText.getAlpha(), 1f);
        }
        if (messageFadeInAnimator == null) {
            messageFadeInAnimator = ObjectAnimator.ofFloat(messageText, "alpha", 0f, 1f);
            messageFadeInAnimator.setDuration(1000);
            messageFadeInAnimator.setRepeatCount(0);
            messageFadeInAnimator.start();
        } else if (!messageFadeInAnimator.isRunning()) {
            if (messageText.getAlpha() != 1f) {
                // 透明度不为1，则需要播放显示动画
                messageFadeInAnimator.start();
            }
        }
        // Each call disposes the previous hide timer, so the text stays for 3 seconds after the
        // latest message and then fades out over 1000 ms. Two messages 2 seconds apart stay
        // visible until 5 seconds after the first one.
        if (messageHideDisposable != null && !messageHideDisposable.isDisposed()) {
            messageHideDisposable.dispose();
        }
        // 开启任务，指定时间之后对提示进行自动移除
        messageHideDisposable = Observable.timer(3, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).doOnComplete(new Action() {
            @Override
            public void run() throws Exception {
                if (messageFadeOutAnimator == null) {
                    messageFadeOutAnimator = ObjectAnimator.ofFloat(messageText, "alpha", 1f, 0);
                    messageFadeOutAnimator.setDuration(1000);
                    messageFadeOutAnimator.setRepeatCount(0);
                }
                messageFadeOutAnimator.start();
            }
        }).subscribe();

        // The timer is also added to mCompositeDisposable, the container inherited from
        // BaseActivity.
        mCompositeDisposable.add(messageHideDisposable);
    }

    /**
     * 显示设置权限的Dialog
     *
     * @param stringRes 说明消息文字
     */
    private void showPermissionDialog(@StringRes int stringRes) {
        // Returns while an earlier message dialog is still showing. The second action opens the
        // permission settings through LaunchPermissionSettingsHelper, and the cancel label is
        // coloured the same way as in showLocationDialog.
        if (messageDialog != null && messageDialog.isShowing()) {
            return;
        }
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.cancle));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_blue_1)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        messageDialog = new QMUIDialog.MessageDialogBuilder(this).setMessage(stringRes)
                .addAction(spannableString, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                }).addAction(R.string.permission_settings, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        LaunchPermissionSettingsHelper.launch(ScanningActivity.this);
                    }
                }).create();
        messageDialog.show();
    }

    /**
     * 显示test信息
     */
    @SuppressLint("SetTextI18n")
    private void showTestInfo(TestInfo testInfo) {
        // 重置解码
        scanManager.decodeReset();

        // Fills up to three developer panels: the library output, the current Constants values and
        // the server parameters. A panel whose view is missing from the layout is skipped.
        TextView server = findViewById(R.id.last);
        TextView libOut = findViewById(R.id.tv_pai);
        TextView currentLib = findViewById(R.id.tv_coordinate);

        String spacingValue = testInfo.getSpacingint();
        String quality = testInfo.getLibPicQuality();
        String maxDotSpacing = testInfo.getMaxDotSpacing();
        String dotSize = testInfo.getDotSize();
        if (libOut != null) {
            // warnSpacing is derived from maxDotSpacing × 1.25, rounded, so 40 gives 50. The test
            // values arrive as strings and go through Integer.parseInt, which throws
            // NumberFormatException on text that is not a number.
            String libOutputText = "[LibOutput]" + "\ndotSize: " + dotSize + "\nquality: " + quality + "\nspacing: " + spacingValue + "\nmaxSpacing: "
                    + maxDotSpacing + "\nwarnSpacing: " + Math.round(Integer.parseInt(maxDotSpacing) * 1.25f) + "\n\n" + testInfo.getCodeValue();
            libOut.setText(libOutputText);
        }
        if (currentLib != null) {
            currentLib.setText("[CurrentAuth]\ndotSize: " + Constants.ScanInfo.MAX_DOT_SIZE +
                    "\nquality: " + Constants.ScanInfo.PIC_QUALITY + "\nmaxSpacing: " + Constants.ScanInfo.MIN_SIZE + "\nwarnSpacing: " + Constants.ScanInfo.MAX_SIZE);
        }

        // 服务器下发的参数
        if (server != null) {
            server.setText("[Server]" + "\ndotSize: " + SDKManager.getInstance().getServerAuthParam().getDotSize()
                    + "\nquality: " + SDKManager.getInstance().getServerAuthParam().getPicQuality()
                    + "\nmaxSpacing: " + SDKManager.getInstance().getServerAuthParam().getMaxDistance()
                    + "\nwarnSpacing: " + SDKManager.getInstance().getServerAuthParam().getWarnDistance()
                    + "\nCameraType: " + SDKManager.getInstance().getServerCameraParam().getCameraType()
                    + "\nCameraZoom: " + SDKManager.getInstance().getServerCameraParam().getCameraZoom());
        }
        // The sound plays only when all three conditions hold: quality ≤ PIC_QUALITY, dotSize <
        // MAX_DOT_SIZE and spacing < MAX_SIZE. With PIC_QUALITY 80, MAX_DOT_SIZE 6 and MAX_SIZE
        // 50, a reading of quality 80, dotSize 5 and spacing 49 plays it, while spacing 50 does
        // not.
        if (Integer.parseInt(quality) <= Constants.ScanInfo.PIC_QUALITY && Integer.parseInt(dotSize) < Constants.ScanInfo.MAX_DOT_SIZE && Integer.parseInt(spacingValue) < Constants.ScanInfo.MAX_SIZE) {
            voicePlayer.play();
        }
    }

    /**
     * 构建手机信息
     */
    public PhoneInfo buildPhoneInfo() {
        // Gathers imei, brand, model and system version from SystemUtil, with ostype fixed at "0".
        // initScanManager and showQrResultPage each get a new object from it.
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setImei(SystemUtil.getImei(mContext));
        phoneInfo.setBrand(SystemUtil.getBrand());
        phoneInfo.setModel(SystemUtil.getModel());
        phoneInfo.setOstype("0");
        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());
        return phoneInfo;
    }

    /**
     * 构建APP平台信息
     */
    public AppInfo buildAppInfo() {
        // lang joins the system language and the locale with an underscore. The SDK key from
        // SDKManager goes into sunkey, and the user name is fixed at "-1", the same value
        // showQrResultPage sends as userid.
        AppInfo appInfo = new AppInfo();
        appInfo.setLang(SystemUtil.getSystemtLanguage(this) + "_" + SystemUtil.getLocale(this));
        appInfo.setPackagename(SystemUtil.getPackageName(this));
        // 授权SDKKey
        appInfo.setSunkey(SDKManager.getInstance().getSDKKey(this));
        // 用户名
        appInfo.setUserName("-1");
        return appInfo;
    }

    /**
     * 隐藏扫描线
     */
    private void hideScanLine() {
        scanLine.setVisibility(View.INVISIBLE);
    }

    /**
     * 播放扫描线动画
     */
    private void startScanLineAnimation() {
        // The line moves down by 75% of the screen height while its alpha falls from 1 to 0,
        // restarting endlessly. On a 2400 px screen it travels 1800 px. Repeat settings sit on the
        // two child animators, because an AnimatorSet has no repeat count of its own.
        scanLine.setVisibility(View.VISIBLE);
        // 移动距离为屏幕高度的75%
        float height = (QMUIDisplayHelper.getScreenHeight(this) * 0.75f);
        // 移动
        ValueAnimator translateAnimator = ObjectAnimator.ofFloat(scanLine, "translationY", 0, height);
        translateAnimator.setRepeatMode(ValueAnimator.RESTART);
        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        // 透明度
        ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(scanLine, "alpha", 1.0f, 0.0f);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // 播放集合
        // The animation of an earlier switch into QR mode is cancelled, so they do not stack.
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        scanLineAnimator = animatorSet;
        // A duration set on the AnimatorSet overrides the durations of both children, so each pass
        // lasts 3000 ms.
        animatorSet.setDuration(3000);
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        animatorSet.start();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10001:
                //从界面中回调到扫描界面中
                for (int i = 0; i < permissions.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        //用户拒绝了权限
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // 需要向用户说明权限用途，引导去设置页
                            showPermissionDialog(R.string.permission_description_location_each);
                        } else {
                            ToastUtil.showCenter(this, getResources().getString(R.string.permission_description));
                        }
                        break;
                    }
                }
                //重新定位
                LocationInfoUtil.startLocation();
                break;
        }
    }

    /**
     * 设置相机焦距的控制seekBar
     */
    @SuppressLint("SetTextI18n")
    private void showZoomSeekBarPopup(final View anchor) {
        @SuppressLint("InflateParams")
        View seekBarPopup = LayoutInflater.from(this).inflate(R.layout.widget_seekbar_popup_window, null, false);
        final SeekBar zoomSeekBar = seekBarPopup.findViewById(R.id.sb_zoom);
        // The range is rebuilt around the current zoom each time the popup opens. Max is twice the
        // zoom and, from API 26 where setMin exists, min is half of it rounded. With zoom 5 the
        // bar runs from 3 to 10 and starts at 5.
        zoomSeekBar.setMax(Constants.CURRENT_CAMERA_ZOOM * 2);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            zoomSeekBar.setMin(Math.round(Constants.CURRENT_CAMERA_ZOOM / 2.0f));
        }
        zoomSeekBar.setProgress(Constants.CURRENT_CAMERA_ZOOM);
        zoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Every change, whether fromUser or not, writes the static zoom, updates the
                // anchor's label and reapplies the zoom through the manager.
                Constants.CURRENT_CAMERA_ZOOM = progress;
                if (anchor instanceof TextView) {
                    ((TextView) anchor).setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
                }
                scanManager.zoomByConstants();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The popup is focusable (last constructor argument true) and is shown below the anchor,
        // aligned to its start edge.
        PopupWindow popupWindow = new PopupWindow(seekBarPopup, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, Gravity.START);
    }

    @Override
    protected void onResume() {
        // Starts scanning into previewView each time the activity comes to the front. It also
        // hides a result icon left from before and stops a progress run if the bar is showing, so
        // the screen returns to its detecting state.
        super.onResume();
        if (scanManager != null) {
            scanManager.startScan(this, previewView);
        }
        // 回到前台时隐藏结果图标并重置进度
        if (resultIcon != null && resultIcon.getVisibility() == View.VISIBLE) {
            resultIcon.setVisibility(View.INVISIBLE);
        }
        if (progressContainer != null && progressContainer.getVisibility() == View.VISIBLE) {
            authenticProgress.stop();
        }
    }

    @Override
    protected void onPause() {
        // Stops scanning and turns the torch off. It clears the button's selected flag, so the
        // button matches the torch when the screen comes back.
        super.onPause();
        if (scanManager != null) {
            scanManager.stopScan();
            if (scanManager.isOpenFlashlight()) {
                scanManager.switchFlashlight(false);
                flashlightButton.setSelected(false);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Calls releaseScanListener on the manager, unregisters the location receiver and cancels
        // the scan line animator.
        super.onDestroy();
        if (scanManager != null) {
            scanManager.releaseScanListener();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
        }
    }
}
