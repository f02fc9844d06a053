/*
 * Runs a camera scanning screen with three modes: tracing, authentication
 * (authenticIdentification) and QR. Each mode switch changes both the scan manager's mode and
 * which panels and tabs are shown. onCreate finds the views, binds the listeners and then builds
 * the scan manager; onResume starts scanning into the preview and onPause stops it. Decoder events
 * arrive through one scan listener and one helper callback. These lock the tabs and spin a loading
 * icon while a result is pending, drive the authentication progress bar, and finally open
 * ScanResultsActivity with the result posted on LiveBus. Location permission and a fresh location
 * are checked whenever a code area is seen, because the manager is told location is required.
 */
package com.priberio.lzwc.ui.activities;

import android.Manifest;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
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
import com.priberio.R;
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
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.managers.LocationManager;
import com.priberio.lzwc.utils.LaunchPermissionSettingsHelper;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.utils.LocationInfoUtil;
import com.priberio.lzwc.utils.Vibrate;
import com.priberio.lzwc.utils.Voice;
import com.priberio.lzwc.widget.AuthenticProgress;
import com.priberio.lzwc.widget.dialog.NumberEditorDialog;
import com.priberio.lzwc.widget.dialog.ScanModeNotMatchDialog;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.concurrent.TimeUnit;

/**
 * The callbacks share mutable state: tabsDisabled marks a pending result, lastTraceCode holds the
 * most recently decoded code, and authenticDisposable holds the pending progress reset.
 */
public class ScanningActivity extends BaseActivity {

    //预览视图（TextureView）
    private AutoFitTextureView previewView;
    //是否禁用标签
    private boolean tabsDisabled = false;
    //条带模式
    private ViewGroup tracingTab;
    //二维码模式
    private ViewGroup qrTab;
    //二次条带模式
    private ViewGroup secondaryTracingTab;
    //防伪模式
    private ViewGroup authenticTab;
    //扫描视图布局
    private View scanFrame;
    /**
     * resultPanel, controlPanel, overlayPanel and hintPanel are only toggled as a group. They are
     * visible in tracing and authentication modes and INVISIBLE in QR mode, so they keep their
     * layout space.
     */
    private View resultPanel;
    //防伪进度面板
    private ViewGroup authenticPanel;
    private View controlPanel;
    private View overlayPanel;
    /**
     * Unlike the other panels, this one is set to GONE in QR mode and in developer mode, so it
     * gives up its layout space there.
     */
    private ViewGroup sidePanel;
    //屏幕文本内容
    private TextView hintText;
    private View hintPanel;
    //代码区域标志
    private View codeAreaMarker;
    /**
     * Visible only while a decoded result is pending. Its visibility doubles as a state check in
     * onCodeAreaPositionCallback, which hides the code-area marker while the icon shows.
     */
    private ImageView loadingImage;
    //上一次识别结果
    private String lastTraceCode;
    /**
     * Its selected state mirrors the torch: the click handler toggles both together, and onPause
     * clears both when the torch was on.
     */
    private View flashlightButton;
    //扫描管理器
    private PriberioScanManager scanManager;
    /**
     * Holds the pending two-second timer that sets the authentication progress back to 1. It is
     * created in onAuthenticProgressing and restarted in onTraceSuccessCallback. It is disposed
     * when authentication succeeds or a result is handled, so the reset cannot fire while the bar
     * is finishing.
     */
    private Disposable authenticDisposable;
    //扫描进度
    private AuthenticProgress authenticProgress;

    /**
     * Built lazily on the first pending result and reused afterwards; showTraceResult cancels it
     * before showing the finished icon.
     */
    private ObjectAnimator rotateAnimator;
    /**
     * Both are created in initFeedback, which initComponents runs after initScanManager; the
     * decoder callbacks use them for the sound and vibration on a detected code.
     */
    private Voice voice;
    private Vibrate vibrate;

    /**
     * Kept so showLocationDialog can return early while an earlier dialog is still showing. This
     * matters because refreshLocation runs on every detected code area.
     */
    private AlertDialog locationDialog;
    //权限弹窗
    private QMUIDialog permissionDialog;

    private TextView messageText;
    /**
     * Both are created lazily in showMessage and animate messageText's alpha over one second.
     * fadeInAnimator always exists before fadeOutAnimator, because the timer that builds the
     * fade-out is only scheduled after the fade-in is built.
     */
    private ObjectAnimator fadeInAnimator;
    private ObjectAnimator fadeOutAnimator;
    /**
     * Replaced on every showMessage call, so the three-second countdown before the fade-out
     * restarts with each new message.
     */
    private Disposable messageTimer;
    //扫描线
    private View scanLineView;
    /**
     * Holds the running scan-line set so that a later switch into QR mode, or onDestroy, can
     * cancel it.
     */
    private AnimatorSet scanLineAnimator;
    //地理位置广播接收器
    private BroadcastReceiver locationReceiver;

    /**
     * 获取地理位置
     */
    private void refreshLocation() {
        // Both fine and coarse permission are required. With a cached last location, the location
        // goes straight to the manager. Without one, location updates are started and the fix
        // reaches the manager later through the location_info receiver registered in
        // bindListeners. Missing permission leads to showLocationDialog instead.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            ScanLocationInfo scanLocationInfo = LocationInfoUtil.getLastLocation();
            if (scanLocationInfo == null) {
                LocationInfoUtil.startLocation();
            } else {
                if (scanManager != null) {
                    scanManager.setLocationDetails(scanLocationInfo);
                }
            }
        } else {
            showLocationDialog();
        }
    }

    private void hideScanLine() {
        // Only hides the view; the animator from startScanLineAnimation keeps its state until the
        // next QR switch or onDestroy cancels it.
        scanLineView.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the display from sleeping while the camera preview runs on this screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.j);
        // translucent lets content draw under the status bar, and initViews then pushes the top
        // placeholder down by the status bar height. The three init calls below must keep their
        // order: the listeners need the views, and scanManager only exists after initComponents.
        QMUIStatusBarHelper.translucent(this);

        //初始化界面控件
        initViews();
        //绑定事件监听器
        bindListeners();
        //初始化组件
        initComponents();
    }

    @Override
    protected void onDestroy() {
        // Releases the scan listener registered in initScanManager and cancels the scan-line set,
        // whose children repeat without end and would otherwise keep running.
        super.onDestroy();
        if (scanManager != null) {
            scanManager.releaseScanListener();
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(locationReceiver);
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Scanning stops whenever the activity leaves the foreground, and onResume starts it
        // again. The torch is switched off and the button's selected state cleared together, so
        // the two still agree when the user returns.
        if (scanManager != null) {
            scanManager.stopScan();

            //暂停时关闭手电筒
            if (scanManager.isOpenFlashlight()) {
                scanManager.switchFlashlight(false);
                flashlightButton.setSelected(false);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // 10001 is the request code used by showLocationDialog's permission request. Only the
        // first denied permission produces feedback, because of the break. That feedback is the
        // settings dialog if a rationale should be shown for fine location, otherwise a centered
        // toast. Location updates are started afterwards whatever the results were.
        if (requestCode == 10001) {
            for (int i = 0; i < permissions.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showPermissionDialog(R.string.N);
                    } else {
                        ToastUtil.showCenter(this, getResources().getString(R.string.O));
                    }
                    break;
                }
            }

            LocationInfoUtil.startLocation();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新初始化扫描图片的预览视图
        if (scanManager != null) {
            // startScan is handed the preview view on every resume, since onPause stopped the
            // scan. A loading icon left over from a result pending when the screen was left is
            // hidden. A visible authentication progress is stopped, so the next code starts a
            // fresh run.
            scanManager.startScan(this, previewView);
        }

        //初始化显示状态
        if (loadingImage != null) {
            if (loadingImage.getVisibility() == View.VISIBLE) {
                loadingImage.setVisibility(View.INVISIBLE);
            }
        }

        if (authenticPanel != null) {
            if (authenticPanel.getVisibility() == View.VISIBLE) {
                authenticProgress.stop();
            }
        }
    }

    private void initComponents() {
        //初始化扫描管理器
        initScanManager();
        //默认条带模式
        switchScanType(ScanType.tracing);
        //初始化震动器和扬声器
        initFeedback();

        //开发者模式测试功能
        if (SDKManager.getInstance().isDeveloperMode()) {
            // Runs after switchScanType(tracing), so developer mode overrides that default.
            // setupDeveloperPanel clicks the authentication tab and hides the other tabs and
            // panels.
            setupDeveloperPanel();
        }
    }

    private void bindListeners() {
        //退出扫描界面
        findViewById(R.id.F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //打开、关闭手电筒
        flashlightButton = findViewById(R.id.n);
        flashlightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the button's selected flag and the torch together, so the flag always
                // names the torch state this screen last requested; without a manager the click
                // does nothing.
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

        //切换防伪模式
        authenticTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tab that is already selected ignores clicks, so tapping the current mode again
                // does not reset the manager's mode or the panels.
                if (authenticTab.isSelected()) return;
                switchScanType(ScanType.authenticIdentification);
            }
        });

        //切换条带模式
        tracingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tracingTab.isSelected()) return;
                switchScanType(ScanType.tracing);
            }
        });

        //切换二维码模式
        qrTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (qrTab.isSelected()) return;
                switchScanType(ScanType.qr);
            }
        });

        //切换二次扫描
        secondaryTracingTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (secondaryTracingTab.isSelected()) return;
                // This tab switches to the same tracing mode as the tracing tab; showTracingMode
                // marks both tabs selected together.
                switchScanType(ScanType.tracing);
            }
        });

        //监听本地地理位置广播
        LibLocalBroadcastManager.getInstance().register(locationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Parcelable data = intent.getParcelableExtra("location_info");
                if (data instanceof ScanLocationInfo) {
                    ScanLocationInfo scanLocationInfo = (ScanLocationInfo) data;
                    if (scanManager != null) {
                        scanManager.setLocationDetails(scanLocationInfo);
                    }
                }
            }
        }, new IntentFilter("location_info"));
    }

    //初始化扫描管理器
    private void initScanManager() {
        // The manager is created and initialised before anything else uses it. switchScanType, the
        // click handlers and the setPreviewAssist call that initViews posts all rely on it
        // existing.
        scanManager = new PriberioScanManager();
        scanManager.init();
        scanManager.registerScanListener(new OnScanListener() {

            @Override
            public void onError(ScanResult scanResult) {
                //解码结束，更改按钮状态
                unlockTabs();

                //隐藏旋转加载动画，避免因未识别成功重启界面时，界面显示在原位置
                if (loadingImage != null) {
                    if (loadingImage.getVisibility() == View.VISIBLE) {
                        loadingImage.setVisibility(View.INVISIBLE);
                    }
                }

                // Every error first unlocks the tabs and clears the loading icon. The reaction to
                // each state, including whether the decoder is reset and the preview resumed, is
                // left to handleScanError.
                handleScanError(scanResult);
            }

            @Override
            public void onAuthenticProgressing(ScanResult scanResult) {
                //首次识别到防伪码时启动进度
                if (!authenticProgress.isActive()) {
                    // This block runs only while the progress is idle. The progress becomes idle
                    // again through stop (a mode switch, a code change or onResume), so the first
                    // event after that replays the vibration and sound.
                    vibrate.vibrate();
                    voice.play();
                    authenticProgress.start();
                }

                // Every event advances the progress, also the ones after the first.
                if (scanManager.getCurrentScanType() == ScanType.authenticIdentification) {
                    if (authenticPanel.getVisibility() == View.VISIBLE) {
                        if (authenticProgress.isActive()) {
                            //更新扫描进度
                            authenticProgress.advanceProgress(10);

                            // A reset timer is only created when none is pending, so a burst of
                            // events does not postpone it. Example: events at 0 s, 0.5 s and 1 s
                            // advance the bar by 10 each, to 30, and at 2 s it falls back to 1.
                            // This happens unless a trace success restarts the timer or an
                            // authentication success disposes it first.
                            if (authenticDisposable == null || authenticDisposable.isDisposed()) {
                                authenticDisposable = Observable.timer(2, TimeUnit.SECONDS)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .doOnComplete(new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                //重置进度条进度
                                                authenticProgress.resetProgress(1);
                                            }
                                        })
                                        .subscribe();
                            }
                        }
                    }
                }
            }

            @Override
            public void onScanPriberio(ScanResult scanResult) {
                // In tracing mode the result is shown at once; in any other mode it waits in
                // handleAuthenticResult until the progress animation completes.
                if (scanManager.getCurrentScanType() == ScanType.tracing) {
                    showTraceResult(scanResult);
                } else {
                    handleAuthenticResult(scanResult);
                }
            }

            @Override
            public void onScanQr(ScanResult scanResult) {
                final String qrCode = scanResult.result;
                if (qrCode != null && !TextUtils.isEmpty(qrCode)) {
                    if (qrCode.contains("http://") || qrCode.contains("https://")) {
                        openQrResult(scanResult);
                    } else {
                        showMessage(scanResult.result);
                        scanManager.decodeReset();
                    }
                } else {
                    scanManager.decodeReset();
                }
            }
        }, new ScanHelperCallback() {
            @Override
            public void onCodeAreaPositionCallback(int codeStatus, int width, int height, int codeX, int codeY, int[][] resultPoints) {
                // The factor is 1, so it leaves the values unchanged. Multiplying by it turns the
                // int measurements into floats, which keeps the divisions below from truncating.
                final float COORDINATES_SCALE_FACTOR = 1.0f;
                // A -1 in either coordinate means no code area, which hides the marker. A located
                // code triggers refreshLocation every time, before any of the early returns below.
                if (codeX != -1 && codeY != -1) {

                    refreshLocation();

                    //识别结果显示时，不显示二维码识别框
                    if (loadingImage.getVisibility() == View.VISIBLE) {
                        codeAreaMarker.setVisibility(View.INVISIBLE);
                        return;
                    }

                    //二维码模式下不显示码区域标记
                    if (scanManager.getCurrentScanType() == ScanType.qr) {
                        return;
                    }

                    if (codeAreaMarker.getVisibility() != View.VISIBLE) {
                        codeAreaMarker.setVisibility(View.VISIBLE);
                    }

                    // The frame's width runs along the preview's height and its height along the
                    // preview's width. So frame x becomes screen y, and frame y becomes screen x
                    // counted from the right edge. Example: a 1080x1920 preview and a 1920x1080
                    // frame give both scales as 1. A code at (400, 300) then puts the marker's
                    // top-left at x = 1080 - 300 = 780, y = 400.
                    float scaleY = previewView.getMeasuredHeight() * COORDINATES_SCALE_FACTOR / (width * COORDINATES_SCALE_FACTOR);
                    float scaleX = previewView.getMeasuredWidth() * COORDINATES_SCALE_FACTOR / (height * COORDINATES_SCALE_FACTOR);

                    float translateY = codeX * COORDINATES_SCALE_FACTOR * scaleY;
                    float translateX = previewView.getMeasuredWidth() - codeY * COORDINATES_SCALE_FACTOR * scaleX;

                    codeAreaMarker.setX(translateX);
                    codeAreaMarker.setY(translateY);
                } else {
                    codeAreaMarker.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onTraceSuccessCallback(String code, int cameraFlag, int scanMode) {
                //识别码变化且防伪进度面板显示时，停止进度
                if (!TextUtils.isEmpty(lastTraceCode) && !lastTraceCode.equals(code)) {
                    // A different code appearing while the authentication panel is visible aborts
                    // the current progress run and remembers the new code, skipping the
                    // lock-and-load steps below. The first code after start never takes this path,
                    // because lastTraceCode is still empty.
                    if (authenticPanel.getVisibility() == View.VISIBLE) {
                        authenticProgress.stop();
                        lastTraceCode = code;
                        return;
                    }
                }

                lastTraceCode = code;

                //防伪模式下不停止预览，仅重新计时重置进度
                if (scanManager.getCurrentScanType() == ScanType.authenticIdentification) {
                    //取消之前的计时并重新开始
                    if (authenticDisposable != null) {
                        // Authentication keeps the preview running. The reset timer is restarted
                        // here only when one was created earlier. It is disposed first so the old
                        // countdown cannot fire, and the new one sets progress back to 1 two
                        // seconds from now.
                        authenticDisposable.dispose();

                        authenticDisposable = Observable.timer(2, TimeUnit.SECONDS)
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(new Action() {
                                    @Override
                                    public void run() throws Exception {
                                        //重置进度条进度
                                        authenticProgress.resetProgress(1);
                                    }
                                })
                                .subscribe();
                    }
                    return;
                }

                // In the other modes, a decoded code freezes the screen until the result arrives.
                // The tabs are locked, which sets the tabsDisabled flag checked by
                // onTraceFailureCallback; the preview stops, the marker hides and the loading icon
                // spins. The animator is built once at 1.5 s per linear turn and repeats until
                // showTraceResult cancels it.
                lockTabs();

                //正在加载状态图标显示
                scanManager.stopPreview();
                loadingImage.setVisibility(View.VISIBLE);
                loadingImage.setImageResource(R.drawable.a);
                codeAreaMarker.setVisibility(View.INVISIBLE);
                if (rotateAnimator == null) {
                    rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0f, 360f);
                    rotateAnimator.setDuration(1500);
                    rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                    rotateAnimator.setInterpolator(new LinearInterpolator());
                }

                rotateAnimator.start();
                vibrate.vibrate();
                voice.play();
            }

            @Override
            public void onTraceFailureCallback() {
                //仅在按钮锁定（识别中）时处理
                if (tabsDisabled) {
                    // Undoes the locked state from onTraceSuccessCallback: tabs unlocked, decoder
                    // reset, preview resumed and loading icon hidden. With the tabs unlocked the
                    // call is ignored, so a failure without a pending result changes nothing.
                    unlockTabs();

                    //重启摄像头，并重置解码结果
                    scanManager.decodeReset();
                    scanManager.resumePreview();

                    //识别中状态图标关闭
                    if (loadingImage != null) {
                        if (loadingImage.getVisibility() == View.VISIBLE) {
                            loadingImage.setVisibility(View.INVISIBLE);
                        }
                    }
                }
            }

            @Override
            public void onAuthenticSuccessCallback(int cameraFlag, int scanMode) {
                // Success counts only in authentication mode with the progress panel showing. The
                // pending reset is cancelled so it cannot knock the bar back to 1 while
                // finishProgress runs. When it completes, the screen enters the same locked
                // loading state as a tracing success.
                if (scanManager.getCurrentScanType() == ScanType.authenticIdentification) {
                    if (authenticPanel.getVisibility() == View.VISIBLE) {
                        //取消重置进度的计时
                        if (authenticDisposable != null) {
                            authenticDisposable.dispose();
                        }

                        authenticProgress.finishProgress(new AuthenticProgress.Callback() {
                            @Override
                            public void onComplete() {
                                //锁定模式切换按钮
                                lockTabs();

                                //正在加载状态图标显示
                                scanManager.stopPreview();
                                loadingImage.setVisibility(View.VISIBLE);
                                loadingImage.setImageResource(R.drawable.a);
                                codeAreaMarker.setVisibility(View.INVISIBLE);
                                if (rotateAnimator == null) {
                                    rotateAnimator = ObjectAnimator.ofFloat(loadingImage, "rotation", 0f, 360f);
                                    rotateAnimator.setDuration(1500);
                                    rotateAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                                    rotateAnimator.setInterpolator(new LinearInterpolator());
                                }

                                rotateAnimator.start();
                                vibrate.vibrate();
                                voice.play();
                            }
                        });
                    }
                }
            }

            // Distance, light and picture-score hints are received but not acted on by this
            // screen.
            @Override
            public void onDistanceWarning(int distance) {
            }

            @Override
            public void onLightSuggestion(int suggestion) {
            }

            @Override
            public void onPicScoreCallback(int score) {
            }
        });

        //设置APP信息
        scanManager.setAppInfo(buildAppInfo());
        //设置设备信息
        scanManager.setPhoneInfo(buildPhoneInfo());
        //禁用HMS扫码引擎
        scanManager.setHMSScanKitEnable(false);
        //默认不进行二维码自动缩放
        scanManager.setQRCodeAutoZoomEnable(false);
        //将地理位置作为必要属性
        scanManager.setLocationInfoForced(true);
    }

    private void initViews() {
        // The placeholder's layout params are changed in a posted runnable rather than
        // immediately. Its top margin becomes the status bar height, which places the top bar
        // below the translucent status bar set up in onCreate.
        View statusBarPlaceHolder = findViewById(R.id.V);
        statusBarPlaceHolder.post(new Runnable() {
            @Override
            public void run() {
                ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) statusBarPlaceHolder.getLayoutParams();
                //顶部外边距设为状态栏高度
                layoutParams.topMargin = QMUIStatusBarHelper.getStatusbarHeight(ScanningActivity.this);
                //设置给占位View
                statusBarPlaceHolder.setLayoutParams(layoutParams);
            }
        });

        previewView = findViewById(R.id.c);

        scanFrame = findViewById(R.id.q);

        // setPreviewAssist is posted rather than called here because scanManager is only created
        // later, in initComponents. The posted runnable runs from the main-thread queue after
        // onCreate has returned.
        scanFrame.post(new Runnable() {
            @Override
            public void run() {
                scanManager.setPreviewAssist(scanFrame, previewView);
            }
        });

        resultPanel = findViewById(R.id.a1);

        controlPanel = findViewById(R.id.Z0);
        overlayPanel = findViewById(R.id.Y0);
        hintPanel = findViewById(R.id.X0);

        tracingTab = findViewById(R.id.x);
        qrTab = findViewById(R.id.y);
        secondaryTracingTab = findViewById(R.id.z);
        authenticTab = findViewById(R.id.w);

        sidePanel = findViewById(R.id.B);

        hintText = findViewById(R.id.N0);

        codeAreaMarker = findViewById(R.id.t);

        loadingImage = findViewById(R.id.v);

        messageText = findViewById(R.id.M0);

        // authenticProgress sits inside authenticPanel, and several callbacks check the panel's
        // visibility before touching the progress.
        authenticPanel = findViewById(R.id.b);
        authenticProgress = findViewById(R.id.a);

        scanLineView = findViewById(R.id.u);
    }

    private void initFeedback() {
        voice = new Voice(this);
        voice.prepare();
        vibrate = new Vibrate(mContext);
    }

    //显示普通条码扫描结果界面
    private void openScanResult(ScanResult scanResult) {
        ScanCodeShowInfo scanCodeShowInfo = new ScanCodeShowInfo();
        String url = scanResult.result;
        if (TextUtils.isEmpty(url)) {
            return;
        }

        //处理地址确保是正常链接地址，默认都以http://为主
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = String.format("http://%s", url);
        }

        scanCodeShowInfo.setIp(url);
        scanCodeShowInfo.setScanType(scanResult.scanType == 0 ? ScanType.tracing : ScanType.authenticIdentification);

        // The info is posted as a sticky event before startActivity, so it is already published
        // when ScanResultsActivity comes up.
        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", scanCodeShowInfo);
        startActivity(new Intent(mContext, ScanResultsActivity.class));
    }

    //显示二维码扫描结果界面
    private void openQrResult(ScanResult scanResult) {
        // Only links to the one short-link host get extra query parameters. They are appended with
        // & and concatenated as they are. Location fields are added only if a last location
        // exists. userid=-1 and the model, imei and osversion values from buildPhoneInfo are
        // always added. Links to other hosts pass through unchanged.
        String url = scanResult.result;

        //指定短链域名追加位置和设备参数
        if (isShortLinkHost(url)) {
            ScanLocationInfo locationInfo = LocationInfoUtil.getLastLocation();
            if (locationInfo != null) {
                url = url + "&lon=" + locationInfo.getLongitude() + "&lat=" + locationInfo.getLatitude() + "&addr=" + locationInfo.getDetailAddress();
            }

            url += "&userid=-1";
            PhoneInfo phoneInfo = buildPhoneInfo();
            url = url + "&model=" + phoneInfo.getModel() + "&imei=" + phoneInfo.getImei() + "&osversion=" + phoneInfo.getOsVersion();
        }

        ScanCodeShowInfo scanCodeShowInfo = new ScanCodeShowInfo();
        scanCodeShowInfo.setIp(url);
        scanCodeShowInfo.setScanType(ScanType.qr);

        LiveBus.getDefault().postStickyEvent("key_activity_web_scan_info", scanCodeShowInfo);
        startActivity(new Intent(mContext, ScanResultsActivity.class));
    }

    //判断链接主机是否为指定短链域名
    private boolean isShortLinkHost(String url) {
        // The text is trimmed before parsing, and the host is compared ignoring case. A string for
        // which Uri.parse yields no host, such as one without a scheme, returns false.
        String host = Uri.parse(url.trim()).getHost();
        return host != null && host.equalsIgnoreCase("s.codeportal.example");
    }

    //锁定按钮
    private void lockTabs() {
        // lockTabs and unlockTabs are the only writers of tabsDisabled. Each sets the flag
        // together with the enabled state of all four tabs, so the flag always matches the tabs.
        tabsDisabled = true;
        tracingTab.setEnabled(false);
        secondaryTracingTab.setEnabled(false);
        authenticTab.setEnabled(false);
        qrTab.setEnabled(false);
    }

    //显示模式和扫描模式不匹配弹窗
    private void showModeMismatchDialog(ScanType scanType, ScanModeNotMatchDialog.OnDismissListener listener) {
        // The target mode's value and the dismiss listener travel in the fragment arguments;
        // because of putSerializable the listener must be Serializable. Cancelable is off, so a
        // back press or an outside tap cannot close the dialog.
        ScanModeNotMatchDialog scanModeNotMatchDialog = new ScanModeNotMatchDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", scanType.getValue());
        bundle.putSerializable("listener", listener);
        scanModeNotMatchDialog.setArguments(bundle);
        scanModeNotMatchDialog.setCancelable(false);
        scanModeNotMatchDialog.show(getSupportFragmentManager(), ScanModeNotMatchDialog.class.getSimpleName());
    }

    //设置防伪模式主体界面
    private void showAuthenticMode() {
        //侧边栏选项按钮显示
        sidePanel.setVisibility(View.VISIBLE);

        //扫描框显示
        scanFrame.setVisibility(View.VISIBLE);

        //结果栏显示
        resultPanel.setVisibility(View.VISIBLE);

        //控制栏显示
        controlPanel.setVisibility(View.VISIBLE);

        //Overlay栏显示
        overlayPanel.setVisibility(View.VISIBLE);

        //Hint栏显示
        hintPanel.setVisibility(View.VISIBLE);

        //防伪进度栏显示
        authenticPanel.setVisibility(View.VISIBLE);
        //文本内容不显示
        hintText.setVisibility(View.INVISIBLE);

        //按钮状态切换
        qrTab.setSelected(false);
        // In authentication mode, the tracing tab is marked selected along with the authentication
        // tab. The hint text is hidden while the progress panel shows, and the scan line is
        // hidden.
        tracingTab.setSelected(true);
        secondaryTracingTab.setSelected(false);
        authenticTab.setSelected(true);

        //扫描线效果关闭
        hideScanLine();
    }

    //开发者模式下测试界面
    private void setupDeveloperPanel() {
        // The camera-config button serialises the manager's camera parameters to JSON for
        // CameraConfigActivity, and shows a toast instead when none are available.
        View cameraConfigButton = findViewById(R.id.H);
        cameraConfigButton.setVisibility(View.VISIBLE);
        cameraConfigButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CameraAgent.CameraParameter cameraParameter = scanManager.getCameraParameter();
                if(cameraParameter != null){
                    Intent intent = new Intent(v.getContext(), CameraConfigActivity.class);
                    intent.putExtra(CameraConfigActivity.EXTRA_CAMERA_PARAMETER,JSON.toJSONString(cameraParameter));
                    startActivity(intent);
                }else {
                    ToastUtil.show(v.getContext(), "获取相机配置参数异常!");
                }
            }
        });


        // callOnClick runs the authentication tab's handler, so developer mode starts in
        // authentication mode. This works because that tab is not yet selected after the default
        // tracing switch; otherwise the handler's early return would skip it. The tracing and QR
        // tabs, the side panel and the progress panel are then hidden with GONE.
        authenticTab.callOnClick();

        findViewById(R.id.h).setVisibility(View.VISIBLE);
        tracingTab.setVisibility(View.GONE);
        qrTab.setVisibility(View.GONE);
        sidePanel.setVisibility(View.GONE);
        authenticPanel.setVisibility(View.GONE);
        final TextView dotSizeText = findViewById(R.id.t0);
        final TextView sizeRateText = findViewById(R.id.B0);
        final TextView qualityText = findViewById(R.id.w0);
        final TextView maxSpacing = findViewById(R.id.u0);
        final TextView warnSpacing = findViewById(R.id.D0);

        findViewById(R.id.g).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanManager.takePhoto();
            }
        });

        final Switch filmDecodeA = findViewById(R.id.g0);
        final Switch filmDecodeB = findViewById(R.id.f0);
        final Switch filmDecodeC = findViewById(R.id.e0);
        // The first switch starts from the SDK's current film-decoding state. Toggling it shows or
        // hides the other two switches and passes the new state to the SDK; no listeners are set
        // on the other two in this method.
        filmDecodeA.setChecked(SDKManager.getInstance().isFilmDecodePic());
        filmDecodeA.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filmDecodeB.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                filmDecodeC.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                SDKManager.getInstance().toggleFilmDecodePic(isChecked);
            }
        });

        Switch camera2Switch = findViewById(R.id.c0);
        camera2Switch.setChecked(CameraConfiguration.isUseCamera2);
        camera2Switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Sets the static flag and then calls onStop and onResume directly, so startScan
                // runs again after the change.
                CameraConfiguration.isUseCamera2 = isChecked;
                onStop();
                onResume();
            }
        });

        final Switch customValueSwitch = findViewById(R.id.d0);
        customValueSwitch.setVisibility(View.VISIBLE);
        customValueSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Switching on sets the test flag and shows the five current values. Switching off
                // clears the flag, restores dot size and picture quality from the server's auth
                // parameters, and hides the labels. The MaxSpacing label shows MIN_SIZE and the
                // WarnSpacing label shows MAX_SIZE.
                if (isChecked) {
                    Constants.Test.customValue = true;
                    dotSizeText.setVisibility(View.VISIBLE);
                    dotSizeText.setText("DotSize: " + Constants.ScanInfo.MAX_DOT_SIZE);

                    sizeRateText.setVisibility(View.VISIBLE);
                    sizeRateText.setText("SizeRate: " + Constants.ScanInfo.SIZE_RATE);

                    qualityText.setVisibility(View.VISIBLE);
                    qualityText.setText("Quality: " + Constants.ScanInfo.PIC_QUALITY);

                    maxSpacing.setVisibility(View.VISIBLE);
                    maxSpacing.setText("MaxSpacing: " + Constants.ScanInfo.MIN_SIZE);

                    warnSpacing.setVisibility(View.VISIBLE);
                    warnSpacing.setText("WarnSpacing: " + Constants.ScanInfo.MAX_SIZE);
                } else {
                    Constants.Test.customValue = false;
                    Constants.ScanInfo.MAX_DOT_SIZE = SDKManager.getInstance().getServerAuthParam().getDotSize();
                    Constants.ScanInfo.PIC_QUALITY = SDKManager.getInstance().getServerAuthParam().getPicQuality();
                    dotSizeText.setVisibility(View.GONE);
                    sizeRateText.setVisibility(View.GONE);
                    qualityText.setVisibility(View.GONE);
                    maxSpacing.setVisibility(View.GONE);
                    warnSpacing.setVisibility(View.GONE);
                }
            }
        });

        final TextView zoomText = findViewById(R.id.W0);
        zoomText.setVisibility(View.VISIBLE);
        zoomText.setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
        zoomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number editor opens prefilled with the current zoom. A confirmed value is
                // stored in the shared Constants field, shown on the label and applied through
                // zoomByConstants.
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.CURRENT_CAMERA_ZOOM);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        Constants.CURRENT_CAMERA_ZOOM = number;
                        zoomText.setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
                        scanManager.zoomByConstants();
                    }
                });
            }
        });
        zoomText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                showZoomPopup(v);
                return false;
            }
        });

        dotSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dot size, size rate and quality labels follow the same pattern: prefill with
                // the current Constants value, then on confirm write it back and refresh the
                // label. Unlike zoom, nothing is pushed to the manager.
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.ScanInfo.MAX_DOT_SIZE);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(bundle);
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

        sizeRateText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.ScanInfo.SIZE_RATE);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        Constants.ScanInfo.SIZE_RATE = number;
                        sizeRateText.setText("SizeRate: " + Constants.ScanInfo.SIZE_RATE);
                    }
                });
            }
        });

        qualityText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.ScanInfo.PIC_QUALITY);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        Constants.ScanInfo.PIC_QUALITY = number;
                        qualityText.setText("Quality: " + Constants.ScanInfo.PIC_QUALITY);
                    }
                });
            }
        });

        maxSpacing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("default_value", Constants.ScanInfo.MIN_SIZE);
                NumberEditorDialog dialog = new NumberEditorDialog();
                dialog.setArguments(bundle);
                dialog.show(getSupportFragmentManager(), NumberEditorDialog.class.getSimpleName());
                dialog.setOnNumberConfirmListener(new NumberEditorDialog.OnNumberConfirmListener() {
                    @Override
                    public void onNumberConfirm(int number) {
                        // Confirming the MaxSpacing editor sets MIN_SIZE and derives MAX_SIZE as
                        // 1.25 times it, rounded. For example, 40 gives 50, and 13 gives 16.25,
                        // stored as 16.
                        Constants.ScanInfo.MIN_SIZE = number;
                        maxSpacing.setText("MaxSpacing: " + Constants.ScanInfo.MIN_SIZE);

                        Constants.ScanInfo.MAX_SIZE = Math.round(Constants.ScanInfo.MIN_SIZE * 1.25f);
                        warnSpacing.setText("WarnSpacing: " + Constants.ScanInfo.MAX_SIZE);
                    }
                });
            }
        });

        warnSpacing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.show(v.getContext(), "警戒码距为最大码距的1.25倍");
            }
        });
    }

    private void handleScanError(ScanResult scanResult) {
        // Only the listed states are handled specially; any other state resets the decoder and
        // resumes the preview. General, network and key failures share REQUEST_FAIL's handling.
        // They show the result text, or a fallback SDK string when it is empty, and then decoding
        // resumes.
        int scanType = scanResult.scanType;
        String resultText = scanResult.result;
        switch (scanResult.state) {
            case OnScanListener.FAIL:
            case OnScanListener.NO_NETWORK_EXCEPTION:
            case OnScanListener.PRIBERIO_KEY_ERROR:
                showMessage(TextUtils.isEmpty(resultText) ? getResources().getString(com.priberio.decode.R.string.h) : resultText);
                scanManager.decodeReset();
                scanManager.resumePreview();
                break;
            case OnScanListener.SCAN_MODE_ERROR:
                //切换模式
                if (ScanType.authenticIdentification.getValue() == scanType) {
                    // A mode mismatch offers the other mode. A result whose scanType equals the
                    // authentication value leads to tracing; anything else leads to
                    // authentication. The decoder reset, the preview resume and the mode switch
                    // all wait for the dialog's dismissal.
                    showModeMismatchDialog(ScanType.tracing, new ScanModeNotMatchDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            //设置为条带扫描模式
                            scanManager.decodeReset();
                            scanManager.resumePreview();
                            switchScanType(ScanType.tracing);
                        }
                    });
                } else {
                    showModeMismatchDialog(ScanType.authenticIdentification, new ScanModeNotMatchDialog.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            //设置为防伪扫描模式
                            scanManager.decodeReset();
                            scanManager.resumePreview();
                            switchScanType(ScanType.authenticIdentification);
                        }
                    });
                }
                break;
            case OnScanListener.LOCATION_ERROR:
                //提示开启定位
                showLocationDialog();
                // Only the decoder is reset here; the preview is resumed by the location dialog's
                // dismiss listener.
                scanManager.decodeReset();
                break;
            case OnScanListener.REQUEST_FAIL:
                showMessage(TextUtils.isEmpty(resultText) ? getResources().getString(com.priberio.decode.R.string.h) : resultText);
                scanManager.decodeReset();
                scanManager.resumePreview();
                break;
            // SCAN_RESULT_CODECOPY opens AuthenticErrorActivity without resetting the decoder
            // here. TEST_INFO is handed to showTestInfo, which does its own reset.
            case OnScanListener.SCAN_RESULT_CODECOPY:
                //跳转防伪错误界面
                startActivity(new Intent(mContext, AuthenticErrorActivity.class));
                break;
            case OnScanListener.TEST_INFO:
                //扫描测试结果
                showTestInfo(scanResult.testInfo);
                break;
            default:
                scanManager.decodeReset();
                scanManager.resumePreview();
                break;
        }
    }

    private void showLocationDialog() {
        // The early return keeps this method from stacking location dialogs, since it is reached
        // from every code-area callback that lacks permission. Each branch stops the preview right
        // after showing its dialog and resumes it on dismiss, whichever button closed the dialog.
        if (locationDialog != null && locationDialog.isShowing()) return;

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            //已经有定位权限
            if (!LocationManager.getInstance().isLocationEnabled()) {
                // With permission but location services off, the positive button opens the system
                // location settings. In the branch below, where services are on, the positive
                // button restarts location updates instead.
                locationDialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.I))
                        .setNegativeButton(getResources().getString(R.string.u), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .setPositiveButton(getResources().getString(R.string.T), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                Intent locationIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(locationIntent, 0);
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (scanManager != null) {
                                    scanManager.resumePreview();
                                }
                            }
                        })
                        .show();

                if (scanManager != null) {
                    scanManager.stopPreview();
                }
            } else {
                locationDialog = new AlertDialog.Builder(this)
                        .setMessage(getResources().getString(R.string.M))
                        .setPositiveButton(getResources().getString(R.string.x), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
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
                        })
                        .show();

                if (scanManager != null) {
                    scanManager.stopPreview();
                }
            }
        } else {
            //告知用户为什么需要地理位置权限
            SpannableString spannableString = new SpannableString(getResources().getString(R.string.u));
            // Without permission, the negative label is tinted by a span across its whole text.
            // The positive button requests both location permissions with code 10001, which
            // onRequestPermissionsResult handles.
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            locationDialog = new AlertDialog.Builder(this)
                    .setMessage(getResources().getString(R.string.P))
                    .setNegativeButton(spannableString, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setPositiveButton(getResources().getString(R.string.x), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            //请求权限
                            ActivityCompat.requestPermissions(ScanningActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 10001);
                        }
                    })
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (scanManager != null) {
                                scanManager.resumePreview();
                            }
                        }
                    })
                    .show();

            if (scanManager != null) {
                scanManager.stopPreview();
            }
        }
    }

    private void handleAuthenticResult(final ScanResult scanResult) {
        // The pending reset timer is disposed first so it cannot set the progress back to 1 before
        // the bar completes. runOnComplete then defers showing the result until that point.
        if (authenticDisposable != null) {
            if (!authenticDisposable.isDisposed()) {
                authenticDisposable.dispose();
            }
        }
        authenticProgress.runOnComplete(new AuthenticProgress.Callback() {
            @Override
            public void onComplete() {
                showTraceResult(scanResult);
            }
        });
    }

    private void showTraceResult(final ScanResult scanResult) {
        // The rotation is cancelled and reset to 0 so the finished icon appears upright. The icon
        // then scales from 0 to full size around its centre over one second, with an overshoot.
        // Only when that animation ends are the tabs unlocked and the result opened, or the
        // decoder reset if there is no result.
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
        }

        loadingImage.setRotation(0);
        loadingImage.setImageResource(R.drawable.b);
        Animation scaleAnimation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(1000);
        scaleAnimation.setInterpolator(new OvershootInterpolator());
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                unlockTabs();
                if (scanResult == null) {
                    scanManager.decodeReset();
                } else {
                    openScanResult(scanResult);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        loadingImage.startAnimation(scaleAnimation);
    }

    private void showQrMode() {
        //侧边栏选项按钮隐藏
        sidePanel.setVisibility(View.GONE);

        //扫描框隐藏
        scanFrame.setVisibility(View.INVISIBLE);

        //结果栏隐藏
        resultPanel.setVisibility(View.INVISIBLE);

        //控制栏隐藏
        controlPanel.setVisibility(View.INVISIBLE);

        //Overlay栏隐藏
        overlayPanel.setVisibility(View.INVISIBLE);

        //Hint栏隐藏
        hintPanel.setVisibility(View.INVISIBLE);

        //防伪进度栏隐藏
        authenticPanel.setVisibility(View.INVISIBLE);

        //文本内容不显示
        hintText.setVisibility(View.INVISIBLE);
        // QR mode hides every framing panel, the progress panel and the code marker.
        // onCodeAreaPositionCallback also returns early in this mode, so the marker stays hidden
        // while the scan line runs.
        codeAreaMarker.setVisibility(View.INVISIBLE);

        qrTab.setSelected(true);
        tracingTab.setSelected(false);
        secondaryTracingTab.setSelected(false);
        authenticTab.setSelected(false);

        //开启扫描线动画
        startScanLineAnimation();
    }

    private void showTestInfo(TestInfo testInfo) {
        // The decoder is reset first, so scanning continues while the three text views show the
        // library output, the current local settings and the server parameters. The string fields
        // go through Integer.parseInt, which throws NumberFormatException unless they hold plain
        // integers.
        scanManager.decodeReset();
        final TextView serverInfo = findViewById(R.id.P0);
        final TextView tipsInfo = findViewById(R.id.L0);
        final TextView selfInfo = findViewById(R.id.I0);

        final String spacingint = testInfo.getSpacingint();
        final String libPicQuality = testInfo.getLibPicQuality();
        final String maxDotSpacing = testInfo.getMaxDotSpacing();
        final String dotSize = testInfo.getDotSize();
        final int sizeRate = testInfo.getSizeRate();

        if (tipsInfo != null) {
            // warnSpacing is derived from maxDotSpacing by the same 1.25 rounding rule the
            // developer spacing editor uses; for example, 40 shows 50.
            tipsInfo.setText("[LibOutput]"
                    + "\ndotSize: " + dotSize
                    + "\nsizeRate: " + sizeRate
                    + "\nquality: " + libPicQuality
                    + "\nspacing: " + spacingint
                    + "\nmaxSpacing: " + maxDotSpacing
                    + "\nwarnSpacing: " + Math.round((Integer.parseInt(maxDotSpacing) * 1.25f))
                    + "\n\n" + testInfo.getCodeValue()
            );
        }

        if (selfInfo != null) {
            selfInfo.setText("[CurrentAuth]"
                    + "\ndotSize: " + Constants.ScanInfo.MAX_DOT_SIZE
                    + "\nsizeRate: " + Constants.ScanInfo.SIZE_RATE
                    + "\nquality: " + Constants.ScanInfo.PIC_QUALITY
                    + "\nmaxSpacing: " + Constants.ScanInfo.MIN_SIZE
                    + "\nwarnSpacing: " + Constants.ScanInfo.MAX_SIZE);
        }

        if (serverInfo != null) {
            serverInfo.setText("[Server]"
                    + "\ndotSize: " + SDKManager.getInstance().getServerAuthParam().getDotSize()
                    + "\nquality: " + SDKManager.getInstance().getServerAuthParam().getPicQuality()
                    + "\nmaxSpacing: " + SDKManager.getInstance().getServerAuthParam().getMaxDistance()
                    + "\nwarnSpacing: " + SDKManager.getInstance().getServerAuthParam().getWarnDistance()
                    + "\nCameraType: " + SDKManager.getInstance().getServerCameraParam().getCameraType()
                    + "\nCameraZoom: " + SDKManager.getInstance().getServerCameraParam().getCameraZoom()
            );
        }

        // The sound plays only when the library's quality is at or below the local PIC_QUALITY and
        // the spacing is strictly below MAX_SIZE. With quality 60 against 70 and spacing 45
        // against 50 it plays; with spacing 50 it does not.
        if (Integer.parseInt(libPicQuality) <= Constants.ScanInfo.PIC_QUALITY
                && Integer.parseInt(spacingint) < Constants.ScanInfo.MAX_SIZE) {
            voice.play();
        }
    }

    private void showTracingMode() {
        //侧边栏选项按钮显示
        sidePanel.setVisibility(View.VISIBLE);

        //扫描框显示
        scanFrame.setVisibility(View.VISIBLE);

        //结果栏显示
        resultPanel.setVisibility(View.VISIBLE);

        //控制栏显示
        controlPanel.setVisibility(View.VISIBLE);

        //Overlay栏显示
        overlayPanel.setVisibility(View.VISIBLE);

        //Hint栏显示
        hintPanel.setVisibility(View.VISIBLE);

        //防伪进度栏隐藏
        authenticPanel.setVisibility(View.INVISIBLE);

        //文本内容显示
        hintText.setVisibility(View.VISIBLE);

        // Both tracing tabs are marked selected together, so either one ignores clicks while
        // tracing is active. Any running authentication progress is stopped because the progress
        // panel is hidden in this mode.
        qrTab.setSelected(false);
        tracingTab.setSelected(true);
        secondaryTracingTab.setSelected(true);
        authenticTab.setSelected(false);

        //扫描线效果关闭
        hideScanLine();

        //若防伪进度正在进行，则停止
        if (authenticProgress.isActive()) {
            authenticProgress.stop();
        }
    }

    private void showMessage(String message) {
        // The fade-in has three cases. On the first call the animator is built and run from 0 to
        // 1. If a fade-out is running, it is cancelled and the fade-in restarts from the current
        // alpha. Otherwise the fade-in runs only when the text is not already fully opaque.
        messageText.setText(message);

        //若正在播放渐出动画，将其取消
        if (fadeOutAnimator != null && fadeOutAnimator.isRunning()) {
            fadeOutAnimator.cancel();
            fadeInAnimator.setFloatValues(messageText.getAlpha(), 1.0f);
        }

        if (fadeInAnimator == null) {
            fadeInAnimator = ObjectAnimator.ofFloat(messageText, "alpha", 0f, 1.0f);
            fadeInAnimator.setDuration(1000);
            fadeInAnimator.setRepeatCount(0);
            fadeInAnimator.start();
        } else if (!fadeInAnimator.isRunning() && messageText.getAlpha() != 1.0f) {
            fadeInAnimator.start();
        }

        //设置定时任务
        if (messageTimer != null) {
            if (!messageTimer.isDisposed()) {
                messageTimer.dispose();
            }
        }

        // Each call disposes the previous countdown, so the text fades out over one second only
        // after three seconds without a new message. The timer is also added to the base class's
        // composite disposable.
        messageTimer = Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        if (fadeOutAnimator == null) {
                            fadeOutAnimator = ObjectAnimator.ofFloat(messageText, "alpha", 1.0f, 0f);
                            fadeOutAnimator.setDuration(1000);
                            fadeOutAnimator.setRepeatCount(0);
                        }
                        fadeOutAnimator.start();
                    }
                })
                .subscribe();

        mCompositeDisposable.add(messageTimer);
    }

    //显示权限弹窗
    private void showPermissionDialog(@StringRes int messageRes) {
        // Returns early while a dialog is already showing. The first action, tinted with a library
        // colour, just closes the dialog; the second closes it and opens the app's permission
        // settings through LaunchPermissionSettingsHelper.
        if (permissionDialog != null && permissionDialog.isShowing()) return;

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.u));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)), 0, spannableString.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        permissionDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(messageRes)
                .addAction(spannableString, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.Y, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        LaunchPermissionSettingsHelper.launch(ScanningActivity.this);
                    }
                })
                .create();

        permissionDialog.show();
    }

    private void startScanLineAnimation() {
        // The line travels down three quarters of the screen height while fading from opaque to
        // clear, and both animations restart without end. The set's 3000 ms duration applies to
        // both children, so on a 2400 px tall screen the line moves 1800 px every three seconds.
        scanLineView.setVisibility(View.VISIBLE);

        int screenHeight = QMUIDisplayHelper.getScreenHeight(this);

        ObjectAnimator translateAnimator = ObjectAnimator.ofFloat(scanLineView, "translationY", 0f, 0.75f * screenHeight);
        translateAnimator.setRepeatMode(ValueAnimator.RESTART);
        translateAnimator.setRepeatCount(ValueAnimator.INFINITE);

        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(scanLineView, "alpha", 1.0f, 0f);
        alphaAnimator.setRepeatMode(ValueAnimator.RESTART);
        alphaAnimator.setRepeatCount(ValueAnimator.INFINITE);

        // The animation of an earlier switch into QR mode is cancelled, so they do not stack.
        if (scanLineAnimator != null) {
            scanLineAnimator.cancel();
        }
        AnimatorSet animatorSet = new AnimatorSet();
        scanLineAnimator = animatorSet;
        animatorSet.setDuration(3000);
        animatorSet.playTogether(translateAnimator, alphaAnimator);
        animatorSet.start();
    }

    private void showZoomPopup(final View anchor) {
        // The range is fixed when the popup opens, from the zoom at that moment. Zoom 10 gives a
        // maximum of 20 and, from API 26 where setMin exists, a minimum of 5 (round of 10 / 2.0);
        // older devices keep the minimum at 0. Each progress change writes the zoom, updates the
        // anchor label if it is a TextView, and applies it through zoomByConstants.
        View contentView = LayoutInflater.from(this).inflate(R.layout.v, null, false);
        SeekBar seekBar = contentView.findViewById(R.id.X);
        seekBar.setMax(Constants.CURRENT_CAMERA_ZOOM * 2);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            seekBar.setMin(Math.round(Constants.CURRENT_CAMERA_ZOOM/2.0f));
        }
        seekBar.setProgress(Constants.CURRENT_CAMERA_ZOOM);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Constants.CURRENT_CAMERA_ZOOM = progress;
                if(anchor instanceof TextView){
                    ((TextView)anchor).setText("Zoom: " + Constants.CURRENT_CAMERA_ZOOM);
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
        // The focusable popup wraps its content and drops below the anchor, aligned to the
        // anchor's start edge.
        PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        PopupWindowCompat.showAsDropDown(popupWindow, anchor, 0, 0, Gravity.START);
    }

    //切换扫描模式[防伪、条带和二维码]
    private void switchScanType(ScanType scanType) {
        // The manager's mode and the panels are switched together; a ScanType other than these
        // three changes neither.
        if (scanType == ScanType.tracing) {
            scanManager.setScanMode(ScanType.tracing.getValue());
            showTracingMode();
        } else if (scanType == ScanType.authenticIdentification) {
            scanManager.setScanMode(ScanType.authenticIdentification.getValue());
            showAuthenticMode();
        } else if (scanType == ScanType.qr) {
            scanManager.setScanMode(ScanType.qr.getValue());
            showQrMode();
        }
    }

    private void unlockTabs() {
        tabsDisabled = false;
        tracingTab.setEnabled(true);
        secondaryTracingTab.setEnabled(true);
        authenticTab.setEnabled(true);
        qrTab.setEnabled(true);
    }

    public AppInfo buildAppInfo() {
        // The language tag joins language and country with an underscore when a country is
        // present; for example, zh and CN give zh_CN. With no country it is the language alone.
        // The user name is always -1, the same value openQrResult sends as userid.
        AppInfo appInfo = new AppInfo();
        String language = SystemUtil.getSystemtLanguage(this);
        String country = SystemUtil.getLocale(this);
        if (!TextUtils.isEmpty(country)) {
            language = language + "_" + country;
        }

        appInfo.setLang(language);
        appInfo.setPackagename(SystemUtil.getPackageName(this));
        appInfo.setSunkey(SDKManager.getInstance().getSDKKey(this));
        appInfo.setUserName("-1");

        return appInfo;
    }

    public PhoneInfo buildPhoneInfo() {
        // Called once for the manager in initScanManager and again for each short-link QR result,
        // so each call reads the device values afresh; ostype is always 0.
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setImei(SystemUtil.getImei(mContext));
        phoneInfo.setBrand(SystemUtil.getBrand());
        phoneInfo.setModel(SystemUtil.getModel());
        phoneInfo.setOstype("0");
        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());

        return phoneInfo;
    }
}
