/*
 * Drives the scanning screen: it creates one PriberioScanManager, registers result and helper
 * listeners on it each time scanning starts, and turns every callback into LiveData values the
 * view observes. initData must run before startScan and before the calls that use the manager
 * without a null check, because getScanManager is the only place the manager is created. Light
 * advice is judged over 3-second windows, a flashlight switch mutes that advice for 8 seconds, and
 * distance hints change at most once per 2 seconds. Scan results reuse one QccResultInfo object,
 * and a Handler publishes an idle timeout four minutes after startTimeout.
 */
package com.priberio.lzwc.home.viewmodel;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.priberio.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.PriberioScanManager;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.model.ScanInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.event.LiveBus;
import com.priberio.lzwc.utils.LocationInfoUtil;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;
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
import com.priberio.lzwc.home.source.MainRepository;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

/**
 * Scan screen state: owns one PriberioScanManager, turns its callbacks into LiveData for the view,
 * and keeps the light-tip, distance-tip and idle-timeout timers.
 */
public class MainViewModel extends BaseViewModel<MainRepository> {
    private static final String TAG = "MainViewModel";

    /**
     * Application context, not an activity, so keeping it for the ViewModel's lifetime holds no
     * screen; it is used for resources, preferences and device info.
     */
    private Context context;
    /**
     * Last number passed to either marquee setter; starting at 3 means a first call with any other
     * number emits an update.
     */
    private int marqueeState = 3;
    /**
     * Runs while the light tip is shown: when its 8-second main-thread timer completes it hides
     * the tip, and while it runs a new turn-on-light verdict is ignored.
     */
    private Disposable lightDisposable;
    /**
     * 8-second timer restarted by switchFlashlight; until it completes, onLightSuggestion zeroes
     * its counters and ignores the advice.
     */
    private Disposable flashlightDisposable;
    /**
     * Marks the 3-second sampling window for light advice; an RxJava timer subscription reports
     * itself disposed once it completes, which is how onLightSuggestion knows the window is over.
     */
    private Disposable hintDisposable;
    /**
     * 2-second throttle for showTip; while it runs, any new tip text, including the clearing null,
     * is dropped.
     */
    private Disposable tipDisposable;

    /**
     * Set by startScan and cleared by stopScan, so listener registration and camera start happen
     * once per start/stop cycle.
     */
    private boolean scanStarted = false;
    /**
     * Static, so the selected mode is shared by all instances and outlives this ViewModel; it
     * decides which mode startScan reapplies and whether picture scores are published.
     */
    private static ScanType scanType = ScanType.tracing;
    /**
     * Last non-QR mode applied by switchScanType; a repeat request for the same authentic-type
     * mode is skipped. toggleQrMode and resetScanMode clear it so the next request goes through.
     */
    private ScanType lastScanType;
    private boolean unsupported;//设备是否不支持
    /**
     * While true, switchScanType ignores further QR requests; toggleQrMode can flip it without
     * touching the manager.
     */
    private boolean qrMode = false;//是否是二维码状态

    /**
     * One object reused for every QCC result, so fields set by an earlier result, such as figure
     * info or test info, stay on it until overwritten, and observers receive the same reference
     * each time.
     */
    private QccResultInfo qccResultInfo;
    /**
     * Reused holder for the quality percent computed in the state 2 branch of handleQccResult.
     */
    private CodeFigureInfo codeFigureInfo;
    /**
     * Location given through setScanLocation; updateLocation prefers it over the last cached
     * location, and handleQrResult uses only this one.
     */
    private ScanLocationInfo scanLocation;

    private Random random = new Random();

    /**
     * Created once by getScanManager and kept for the ViewModel's life; many methods dereference
     * it directly, so initData must have run first.
     */
    private PriberioScanManager scanManager;

    /**
     * live data
     **/
    private MutableLiveData<PhoneCompatibility> compatibilityLiveData;
    private MutableLiveData<ScanType> scanTypeLiveData;

    private MutableLiveData<QrResultInfo> qrResultLiveData;
    private MutableLiveData<QccResultInfo> qccResultLiveData;

    private MutableLiveData<ScanHelperCodeAreaBean> codeAreaLiveData;
    private MutableLiveData<Integer> picScoreLiveData;
    private MutableLiveData<Boolean> tipVisibleLiveData;
    private MutableLiveData<String> textLiveData;
    private MutableLiveData<MarqueeViewInfo> marqueeLiveData;
    //计时器
    private MutableLiveData<Integer> timeoutLiveData;

    public MainViewModel(@NonNull Application application) {
        super(application);
        context = application.getApplicationContext();
        if (context == null) {
            Log.i(className, "context为空:");
        }
    }

    /**
     * Writes the static mode only; the manager and scanTypeLiveData are not told until startScan
     * passes it to switchScanType.
     */
    public void setScanType(ScanType scanType) {
        MainViewModel.scanType = scanType;
    }

    /**
     * Init data
     */
    public void initData() {
        // Builds the tip lists, creates the manager if needed, publishes the stored login, then
        // schedules the four-minute idle timeout.
        initMarqueeTips();
        getScanManager();
        loadLoginInfo();
        startTimeout();
    }

    /**
     * Lazy creation, so repeated initData calls keep the same instance and its listeners.
     */
    private PriberioScanManager getScanManager() {
        if (scanManager == null) {
            scanManager = new PriberioScanManager();//只需要new 一次
        }
        return scanManager;
    }

    /**
     * Runs on every startScan that passes its guards: init first, then the two listeners, location
     * and app/phone details. A stop-then-start cycle calls registerScanListener again.
     */
    private void initScanManager() {
        scanManager.init();                                         // 最先执行
        scanManager.setLocationInfoForced(true);                    // 强制获取经纬度
        scanManager.registerScanListener(
                new OnScanListener() {
                    /**
                     * 暗自编码的扫码结果回调
                     * @param scanResult 扫码结果
                     */
                    @Override
                    public void onScanPriberio(ScanResult scanResult) {
                        handlePriberioResult(scanResult);
                    }

                    /**
                     * 二维码的扫码结果回调
                     * @param scanResult 扫码结果
                     */
                    @Override
                    public void onScanQr(ScanResult scanResult) {
                        handleQrResult(scanResult);
                    }

                    /**
                     * 错误编码的扫码结果回调
                     * @param scanResult 扫码结果
                     */
                    @Override
                    public void onError(ScanResult scanResult) {
                        // Errors and non-ok states all go through handleQccResult, which maps the
                        // integer state onto a QccResultState.
                        handleQccResult(scanResult);
                    }

                    // Authentic progress is shown through the pic score and result states here.
                    @Override
                    public void onAuthenticProgressing(ScanResult scanResult) {
                    }
                },
                new ScanHelperCallback() {
                    // Per-window counts of light advice 0, 1 and 2; they live on this callback
                    // object and are zeroed after each verdict and while the flashlight window
                    // runs.
                    int level0Count;
                    int level1Count;
                    int level2Count;

                    /**
                     * @param codeStatus  码状态
                     * @param imageWidth  图片宽
                     * @param imageHeight 图片高
                     * @param centerX     码中心区域x坐标
                     * @param centerY     码中心区域Y坐标
                     * @param assistDots  辅助点坐标集合
                     */
                    @Override
                    public void onCodeAreaPositionCallback(int codeStatus, int imageWidth, int imageHeight, int centerX, int centerY, @NonNull int[][] assistDots) {
                        // setValue must run on the main thread, unlike the postValue calls used
                        // for several results, so this callback has to arrive there.
                        getCodeAreaLiveData().setValue(new ScanHelperCodeAreaBean(codeStatus, imageWidth, imageHeight, centerX, centerY, assistDots));
                    }

                    /**
                     * 返回图片品质
                     *
                     * @param score 品质分数
                     */
                    @Override
                    public void onPicScoreCallback(int score) {
                        // Scores are published only while the static mode is tracing; in QR or
                        // authentic mode they are dropped.
                        if (scanType == ScanType.tracing) {
                            getPicScoreLiveData().setValue(score);
                        }
                    }

                    /**
                     * 返回是否需要开闪光灯，需要时显示开启闪光灯的提示
                     *
                     * @param lightAdvice 是否需要开灯 1为需要，2为不需要，0为无效
                     */
                    @Override
                    public void onLightSuggestion(int lightAdvice) {
                        // Advice arriving within 8 seconds after switchFlashlight is discarded and
                        // the counters zeroed, so the next window counts only readings taken after
                        // that period.
                        if ((flashlightDisposable != null) && !flashlightDisposable.isDisposed()) {//切换闪光灯后8秒内不统计
                            level0Count = 0;
                            level1Count = 0;
                            level2Count = 0;
                            return;
                        }

                        // Values other than 0, 1 and 2 are not counted but still advance the
                        // sampling window below.
                        if (lightAdvice == 0) {
                            level0Count++;
                        } else if (lightAdvice == 1) {
                            level1Count++;
                        } else if (lightAdvice == 2) {
                            level2Count++;
                        }

                        // Trace: a reading at 0 s opens the window and returns; readings until 3 s
                        // only add to the counts; the first reading after 3 s opens the next
                        // window and is judged with the rest, so counts of 1, 5 and 2 for levels
                        // 0, 1 and 2 give verdict 1. Verdict 0 leaves the tip as it is.
                        int verdict = 0;

                        // True only once a window has been opened and its timer has completed; on
                        // the very first call hintDisposable is null, so that call opens a window
                        // and returns.
                        boolean windowExpired = (hintDisposable != null && hintDisposable.isDisposed());

                        // Opens a new 3-second window when none exists or the last one finished;
                        // calls inside a running window leave its timer alone.
                        if (hintDisposable == null || hintDisposable.isDisposed()) {
                            hintDisposable = Observable.timer(3L, TimeUnit.SECONDS).subscribe();
                        }

                        // 如果上次时间没过去直接返回
                        if (!windowExpired) {
                            return;
                        }

                        // Each check recomputes the maximum of the three counts; when only
                        // unrecognised values arrived, all counts are zero and the verdict is 0.
                        mostFrequent:
                        {
                            // Ties go to the earlier check, in the order 0, then 1, then 2. For
                            // example, counts 4, 4, 2 give verdict 0, so the tip is left as it
                            // is.
                            if (level0Count == Collections.max(Arrays.asList(level0Count, level1Count, level2Count))) {
                                //3秒内0出现最多
                                verdict = 0;
                                break mostFrequent;
                            }

                            if (level1Count == Collections.max(Arrays.asList(level0Count, level1Count, level2Count))) {
                                // 需要开闪光灯
                                verdict = 1;
                                break mostFrequent;
                            }

                            if (level2Count == Collections.max(Arrays.asList(level0Count, level1Count, level2Count))) {
                                // 不需要开闪光灯
                                verdict = 2;
                                break mostFrequent;
                            }

                        }

                        // Counters are cleared only after a verdict, so each window is judged on
                        // its own readings.
                        level0Count = 0;
                        level1Count = 0;
                        level2Count = 0;

                        // 时间到了判断需要如何
                        if (verdict == 1) {
                            // 提示开灯
                            if (lightDisposable != null && !lightDisposable.isDisposed()) {
                                // The tip is already showing under a running timer; that timer is
                                // not restarted, so the tip still hides 8 seconds after it first
                                // appeared.
                                return;
                            }
                            // Observed on the main thread because its completion action calls
                            // setValue.
                            lightDisposable = Observable.timer(8L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                                    .doOnComplete(new Action() {
                                        @Override
                                        public void run() throws Exception {
                                            getTipVisibleLiveData().setValue(false);
                                        }
                                    })
                                    .subscribe();

                            // The tip stays visible until this timer completes or a later verdict
                            // 2 hides it; switchFlashlight cancels the timer but leaves visibility
                            // unchanged.
                            getTipVisibleLiveData().setValue(true);
                        } else if (verdict == 2) {
                            // 无需提示开灯
                            if (lightDisposable != null && !lightDisposable.isDisposed()) {
                                // Cancelling stops the pending hide, which is then done directly
                                // below.
                                lightDisposable.dispose();
                                lightDisposable = null;
                            }
                            getTipVisibleLiveData().setValue(false);
                        }
                    }

                    /**
                     * 距离返回值
                     * @param distanceWarning 0是距离适宜，1和2时显示对应的距离调整提示
                     */
                    @Override
                    public void onDistanceWarning(int distanceWarning) {
                        // 0 clears the text, 2 asks to move closer and 1 to move farther; other
                        // values change nothing. All go through the 2-second throttle in showTip.
                        if (distanceWarning == 0) {
                            showTip(null);
                        } else if (distanceWarning == 2) {
                            showTip(context.getResources().getString(R.string.suggest_pull_camera_closer));
                        } else if (distanceWarning == 1) {
                            showTip(context.getResources().getString(R.string.suggest_pull_camera_far));
                        }
                    }

                    // Trace and authentic success come through onScanPriberio; these hooks are unused here.
                    @Override
                    public void onTraceSuccessCallback(String code, int cameraFlag, int scanMode) {
                    }

                    @Override
                    public void onTraceFailureCallback() {
                    }

                    @Override
                    public void onAuthenticSuccessCallback(int cameraFlag, int scanMode) {
                    }
                });

        //设置当前位置
        updateLocation();

        // Pushes app, phone and user details after the listeners are in place, using the currently
        // stored login.
        updateScanInfo();
    }

    /**
     * Prefers the location from setScanLocation, falls back to the last cached one, and leaves the
     * manager's location unchanged when both are null. Uses scanManager directly, so it needs
     * initData to have run.
     */
    public void updateLocation() {
        ScanLocationInfo scanLocationInfo = getScanLocation();
        if (scanLocationInfo == null) {
            scanLocationInfo = LocationInfoUtil.getLastLocation();
        }
        if (scanLocationInfo == null) {
            return;
        }
        scanManager.setLocationDetails(scanLocationInfo);
    }

    /**
     * 加载登录用户信息
     */
    private void loadLoginInfo() {
        // Goes through getLoginInfoLiveData, so the value lands on the LiveBus channel for that
        // key rather than on a field of this ViewModel.
        LoginInfo loginInfo = getLoginInfo();
        getLoginInfoLiveData().setValue(loginInfo);
    }

    /**
     * 获取登录用户信息
     */
    public LoginInfo getLoginInfo() {
        // Built fresh from preferences on every call. An empty or missing name gives a logged-out
        // info with name -1; otherwise the name is kept and marked third-party when it contains
        // qq_, weibo_ or wechat_ anywhere, so wechat_42 gives true and alice gives false.
        LoginInfo loginInfo = new LoginInfo();
        String userName = SpUtil.getString(context, "key_user_name", "");
        if (userName == null || userName.isEmpty()) {
            loginInfo.setLogin(false);
            loginInfo.setUserName("-1");
        } else {
            loginInfo.setLogin(true);
            if (userName.contains("qq_") || userName.contains("weibo_") || userName.contains("wechat_")) {
                loginInfo.setThirdpartyLogin(true);
            } else {
                loginInfo.setThirdpartyLogin(false);
            }
            loginInfo.setUserName(userName);
        }
        return loginInfo;
    }

    public void setPreviewAssist(View previewAssist, AutoFitTextureView autoFitTextureView) {
        scanManager.setPreviewAssist(previewAssist, autoFitTextureView);
    }

    /**
     * getUserName reads preferences again, so calling this after a login change updates the name
     * the manager sends.
     */
    public void updateScanInfo() {
        scanManager.setAppInfo(buildAppInfo());
        scanManager.setPhoneInfo(buildPhoneInfo());
        setUserName(getUserName());
    }

    public void setUserName(String userName) {
        scanManager.setUserName(userName);
    }

    public AppInfo buildAppInfo() {
        AppInfo appInfo = new AppInfo();
        // Joins the two SystemUtil values with an underscore: if they return zh and CN, the value
        // is zh_CN.
        appInfo.setLang(SystemUtil.getSystemtLanguage(context) + "_" + SystemUtil.getLocale(context));
        appInfo.setPackagename(SystemUtil.getPackageName(context));
        appInfo.setSunkey(getSdkKey());
        appInfo.setUserName(getUserName());
        return appInfo;
    }

    public PhoneInfo buildPhoneInfo() {
        PhoneInfo phoneInfo = new PhoneInfo();
        phoneInfo.setImei(SystemUtil.getImei(context));
        phoneInfo.setBrand(SystemUtil.getBrand());
        phoneInfo.setModel(SystemUtil.getModel());
        phoneInfo.setOstype("0");//操作系统类型
        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());
        return phoneInfo;
    }

    /**
     * 检测手机是否兼容，并回调兼容性结果
     */
    public void checkPhoneCompatibility() {
        PhoneCompatibility phoneCompatibility = new PhoneCompatibility();
        //手机是否兼容
        String range = SDKManager.getInstance().getRange();
        // Range 0 or 1 marks the phone compatible and 2 unsupported; any other value, null
        // included, leaves the result's flag at its default and unsupported as it was. unsupported
        // makes startScan return early.
        if ("0".equals(range) || "1".equals(range)) {
            phoneCompatibility.setCompatibility(true);
            unsupported = false;
        } else if ("2".equals(range)) {
            phoneCompatibility.setCompatibility(false);
            unsupported = true;
        }

        //网络是否连接
        if (!SystemUtil.isNetOk(context)) {
            // Only ever set true here; a working network leaves the flag at its default.
            phoneCompatibility.setNetError(true);
        }
        getCompatibilityLiveData().setValue(phoneCompatibility);
    }

    public void switchFlashlight(boolean lightEnable) {
        // Cancels the light tip's hide timer without changing its visibility, so a tip already
        // shown stays up until a verdict 2.
        if (lightDisposable != null && !lightDisposable.isDisposed()) {
            lightDisposable.dispose();
            lightDisposable = null;
        }
        if (flashlightDisposable != null && !flashlightDisposable.isDisposed()) {
            flashlightDisposable.dispose();
            flashlightDisposable = null;
        }
        // Restarts the 8-second window in which onLightSuggestion discards advice and zeroes its
        // counters.
        flashlightDisposable = Observable.timer(8L, TimeUnit.SECONDS).subscribe();

        scanManager.switchFlashlight(lightEnable);
    }

    public void startScan(Activity activity, AutoFitTextureView autoFitTextureView) {
        // Without camera permission on API 23 and above, the call returns without starting and
        // nothing records it, so startScan has to be called again once permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
        }
        // Prevents a second start; stopScan clears the flag.
        if (scanStarted) {
            return;
        }
        // Set by checkPhoneCompatibility when the range is 2.
        if (unsupported) {
            return;
        }

        // Manager init and listeners come before the camera starts, then the stored static mode is
        // reapplied, and only then is the start flagged.
        initScanManager();
        scanManager.startScan(activity, autoFitTextureView);
        // Subject to switchScanType's own guards: a QR mode is skipped while qrMode is already
        // true, and an authentic-type mode equal to lastScanType is skipped.
        switchScanType(scanType);
        scanStarted = true;
    }

    /**
     * 切换模式
     */
    public void switchScanType(ScanType scanType) {
        // QR is ignored if already active; otherwise lastScanType becomes tracing, so a later
        // authentic request is not treated as a repeat.
        if (ScanType.qr == scanType) {
            if (qrMode) {
                return;
            }
            qrMode = true;
            lastScanType = ScanType.tracing;
            MainViewModel.scanType = ScanType.qr;
            scanManager.setScanMode(ScanType.qr.getValue());
            // postValue, so observers see the change on a later main-loop pass rather than within
            // this call.
            scanTypeLiveData.postValue(ScanType.qr);

        } else if (ScanType.tracing == scanType) {
            // Both branches set the same fields; a tracing request always clears qrMode and is
            // never skipped.
            if (MainViewModel.scanType == ScanType.authenticIdentification) {  //从暗自防伪切换回来
                qrMode = false;
                MainViewModel.scanType = scanType;
                lastScanType = scanType;
                scanManager.setScanMode(ScanType.tracing.getValue());
                scanTypeLiveData.postValue(ScanType.tracing);
            } else {
                qrMode = false;
                lastScanType = scanType;
                MainViewModel.scanType = scanType;
                scanManager.setScanMode(ScanType.tracing.getValue());
                scanTypeLiveData.postValue(ScanType.tracing);
            }
        } else {
            // Every other type lands here and a repeat of lastScanType is skipped. The static
            // field keeps the exact type passed in, while the manager and observers always get
            // authenticIdentification, and qrMode is left as it was.
            if (scanType == lastScanType) {
                return;
            }
            lastScanType = scanType;
            MainViewModel.scanType = scanType;
            scanManager.setScanMode(ScanType.authenticIdentification.getValue());
            scanTypeLiveData.postValue(ScanType.authenticIdentification);
        }
    }

    /**
     * 停止扫码
     */
    public void stopScan() {
        if (null != scanManager) {
            scanManager.stopScan();
            // Cleared so the next startScan runs initScanManager and starts the camera again.
            scanStarted = false;
        }
    }

    public void stopDecode() {
        // Does nothing before initData has created the manager; the same guard applies to
        // pauseDecode.
        if (null != scanManager) {
            scanManager.stopDecode();
        }
    }

    public void pauseDecode() {
        if (null != scanManager) {
            scanManager.decodePause();
        }
    }

    // 切换二维码状态
    public void toggleQrMode() {
        // Flips the flag without touching the manager; clearing lastScanType lets the next
        // switchScanType call proceed. With qrMode true, toggling and then calling
        // switchScanType(qr) re-enters QR.
        lastScanType = null;
        if (qrMode) {
            qrMode = false;
        } else {
            qrMode = true;
        }
    }

    // 重置scan模式
    public void resetScanMode() {
        // Clears both of switchScanType's guards, so the next request is applied even if it
        // matches the current mode.
        lastScanType = null;
        qrMode = false;
    }

    /**
     * 停止结果回调
     */
    public void releaseScanListener() {
        scanManager.releaseScanListener();
    }

    public void resetDecode() {
        scanManager.decodeReset();
    }

    private String getUserName() {
        // Re-reads preferences each call; -1 when nobody is logged in.
        return getLoginInfo().getUserName();
    }

    private String getSdkKey() {
        return SDKManager.getInstance().getSDKKey(context);
    }

    private ScanLocationInfo getScanLocation() {
        return scanLocation;
    }

    public void setScanLocation(ScanLocationInfo scanLocation) {
        this.scanLocation = scanLocation;
        // Pushes the new location to the manager at once, which requires initData to have run.
        updateLocation();
    }

    private void handleQrResult(ScanResult scanResult) {
        String result = scanResult.result;
        // An empty payload publishes nothing and just resumes decoding.
        if (result == null || result.isEmpty()) {
            // 处理为空的情况
            resetDecode();
            return;
        }

        if (result.contains("http://") || result.contains("https://")) {
            if (isBaseUrlLink(result)) {
                ScanLocationInfo scanLocationInfo = getScanLocation();
                if (scanLocationInfo != null) {
                    double latitude = scanLocationInfo.getLatitude();
                    // Uses only the location from setScanLocation, not the cached fallback in
                    // updateLocation; without it the lon, lat and addr parameters are left out.
                    result += "&lon=" + scanLocationInfo.getLongitude() + "&lat=" + latitude + "&addr=" + scanLocationInfo.getDetailAddress();
                }
                result += "&userid=" + getLoginInfo().getUserName();
                PhoneInfo phoneInfo = buildPhoneInfo();
                result += "&model=" + phoneInfo.getModel() + "&imei=" + phoneInfo.getImei() + "&osversion=" + phoneInfo.getOsVersion();
            }
            LogUtil.i(className, "qrIp:" + result);

            // The ok path does not reset the decoder, unlike the non-link path below.
            QrResultInfo qrResultInfo = new QrResultInfo();
            qrResultInfo.setQrResultState(QrResultState.ok);
            qrResultInfo.setResult(result);
            getQrResultLiveData().postValue(qrResultInfo);

        } else {
            QrResultInfo qrResultInfo = new QrResultInfo();
            qrResultInfo.setQrResultState(QrResultState.error);
            qrResultInfo.setResult(result);//二维码非链接的扫码结果
            getQrResultLiveData().postValue(qrResultInfo);
            resetDecode();
        }
    }

    /**
     * Case-insensitive prefix test with a boundary check: for base abc, the urls abc, abc/x, abc?x
     * and ABC#x match but abcd does not, and when the base ends with a slash any continuation
     * matches. A null or empty base matches nothing.
     */
    private static boolean isBaseUrlLink(String url) {
        String base = NetBaseUrl.getBaseUrl();
        if (base == null || base.isEmpty() || !url.regionMatches(true, 0, base, 0, base.length())) {
            return false;
        }
        if (base.endsWith("/") || url.length() == base.length()) {
            return true;
        }
        char next = url.charAt(base.length());
        return next == '/' || next == '?' || next == '#';
    }

    public void initMarqueeTips() {
        MarqueeViewInfo marqueeViewInfo = new MarqueeViewInfo();

        List<String> qccTips = new ArrayList<>();
        qccTips.add(context.getResources().getString(R.string.please_put_the_qcc_code_in_the_viewfinder));
        qccTips.add(context.getResources().getString(R.string.please_trun_on_flashlight_when_low_light));
        qccTips.add(context.getResources().getString(R.string.keep_the_phone_smooth_and_adjust_the_scanning_distance_and_angle));

        List<String> qrTips = new ArrayList<>();
        qrTips.add(context.getResources().getString(R.string.keep_qr_and_br_code_in_viewfinder_then_will_auto_scan));
        qrTips.add(context.getResources().getString(R.string.click_again_to_switch_to_qcc_code));

        // Only this first emission carries both tip lists and the first flag; later emissions from
        // the marquee setters carry only a state.
        marqueeViewInfo.setIsfrist(true);
        marqueeViewInfo.setQccMarqueeViewInfo(qccTips);
        marqueeViewInfo.setQrMarqueeViewInfo(qrTips);
        getMarqueeLiveData().setValue(marqueeViewInfo);
    }

    public void setMarqueeVisibleState(int marqueeState) {
        // The number passed in is only compared, never emitted: the visible setter always sends
        // state 1 and the hidden one state 2. Because both setters share this field,
        // setMarqueeHiddenState(5) right after setMarqueeVisibleState(5) emits nothing.
        if (this.marqueeState == marqueeState) {
            return;
        }
        this.marqueeState = marqueeState;

        MarqueeViewInfo marqueeViewInfo = new MarqueeViewInfo();
        marqueeViewInfo.setMarqueeState(1);//显示状态
        getMarqueeLiveData().setValue(marqueeViewInfo);
    }

    public void setMarqueeHiddenState(int marqueeState) {
        if (this.marqueeState == marqueeState) {
            return;
        }
        this.marqueeState = marqueeState;

        MarqueeViewInfo marqueeViewInfo = new MarqueeViewInfo();
        marqueeViewInfo.setMarqueeState(2);//隐藏状态
        getMarqueeLiveData().setValue(marqueeViewInfo);
    }

    private void handleQccResult(ScanResult scanResult) {
        // Every case that breaks reaches the common tail below, which sets the result, posts and
        // resets the decoder; only the non-authentic SCAN_MODE_ERROR branch returns early and
        // leaves the decoder as it is.
        if (qccResultInfo == null) {
            qccResultInfo = new QccResultInfo();
        }

        String result = scanResult.result;
        // This local hides the static mode field; it is the integer type reported with the result,
        // 0 meaning tracing and anything else authentic.
        int scanType = scanResult.scanType;
        int state = scanResult.state;

        if (scanType == 0) {//根据返回的扫码类型判定
            qccResultInfo.setScanType(ScanType.tracing);
        } else {
            qccResultInfo.setScanType(ScanType.authenticIdentification);
        }
        // -1 is handled before the switch; case 3 sets no state, so the previous state on the
        // reused object is posted again.
        if (state == -1) {
            qccResultInfo.setQccResultState(QccResultState.error_scan_server);
        } else {
            switch (state) {
                case 3:
                    break;

                case 2:   //暗自结果状态
                    qccResultInfo.setQccResultState(QccResultState.ok_scan_resulted);
                    //在这里生产一个效果分数
                    if (codeFigureInfo == null) {
                        codeFigureInfo = new CodeFigureInfo();
                    }
                    // Results shorter than 108 characters skip scoring, so the object is posted
                    // with whatever figure info it carried from earlier.
                    if (result.length() < 108) {//结果过短时不生成效果分数
                        break;
                    }
                    CodeDrawingInfo codeDrawingInfo = CrudeCodeDispose.getCodeDrawingInfoForMarking(CrudeCodeDispose.getCrudeCode(result).getMarkingString());
                    String codeDrawingQuality = codeDrawingInfo.getCodeDrawingQuality();

                    //根据暗自纹路的点大小和纹路质量计算分数
                    int dotSize = Integer.parseInt(codeDrawingInfo.getDotSize());
                    int picQuality = Integer.parseInt(codeDrawingQuality);
                    Random random = new Random();
                    int percent;

                    // A dot size at most MAX_DOT_SIZE gives 50, otherwise a random 0 to 49; only
                    // an exact 50 can grow, by 50 when quality is at most PIC_QUALITY or by a
                    // random 0 to 49 otherwise. Both within limits gives 100, a small dot with
                    // poorer quality gives 50 to 99, and a large dot stays under 50.
                    if (dotSize <= Constants.ScanInfo.MAX_DOT_SIZE) {
                        percent = 50;
                    } else {
                        percent = random.nextInt(50);
                    }

                    if (percent == 50) {
                        if (picQuality <= Constants.ScanInfo.PIC_QUALITY) {
                            percent += 50;
                        } else {
                            percent += random.nextInt(50);
                        }
                    }

                    codeFigureInfo.setPercent(percent);
                    qccResultInfo.setCodeFigureInfo(codeFigureInfo);

                    qccResultInfo.setResult(result);
                    // Delivered at once with setValue; after the break, the common tail posts the
                    // same object again and resets the decoder.
                    getQccResultLiveData().setValue(qccResultInfo);
                    break;

                case OnScanListener.SCAN_MODE_ERROR:
                    // Authentic mode continues to the common tail; tracing mode posts error_s_a
                    // and returns without resetting the decoder.
                    if (ScanType.authenticIdentification == qccResultInfo.getScanType()) {
                        qccResultInfo.setQccResultState(QccResultState.error_a_s);
                    } else {
                        qccResultInfo.setQccResultState(QccResultState.error_s_a);
                        qccResultInfo.setResult(result);
                        getQccResultLiveData().postValue(qccResultInfo);
                        return;
                    }
                    break;

                case OnScanListener.NO_NETWORK_EXCEPTION:
                    qccResultInfo.setQccResultState(QccResultState.error_net);
                    break;

                case OnScanListener.PRIBERIO_KEY_ERROR:
                    qccResultInfo.setQccResultState(QccResultState.error_key);
                    break;

                case OnScanListener.LOCATION_ERROR:
                    qccResultInfo.setQccResultState(QccResultState.error_location);
                    break;

                case OnScanListener.SCAN_MODE_EXCEPTION:
                    qccResultInfo.setQccResultState(QccResultState.error_exception);
                    break;

                case OnScanListener.REQUEST_FAIL:
                    qccResultInfo.setQccResultState(QccResultState.request_er);

                    qccResultInfo.setResult(result);
                    resetDecode();
                    break;

                case OnScanListener.SCAN_RESULT_CODECOPY://拷贝码
                    qccResultInfo.setQccResultState(QccResultState.copy_code);

                    qccResultInfo.setResult(result);
                    getQccResultLiveData().postValue(qccResultInfo);
                    // Decoding stops for a copied code; the common tail still posts again and
                    // calls resetDecode after this.
                    stopDecode();
                    break;

                case OnScanListener.TEST_INFO://测试信息
                    // The test info stays on the reused object for later results until another
                    // test result replaces it.
                    qccResultInfo.setTestInfo(scanResult.testInfo);
                    qccResultInfo.setQccResultState(QccResultState.test_info);
                    getQccResultLiveData().postValue(qccResultInfo);
                    break;

                default:
                    // Unknown states are reported as a general exception.
                    qccResultInfo.setQccResultState(QccResultState.error_exception);
                    break;
            }
        }

        qccResultInfo.setResult(result);
        getQccResultLiveData().postValue(qccResultInfo);
        resetDecode();

    }

    private void showTip(String text) {
        // While the 2-second timer runs, new text is dropped, so a hint followed within 2 seconds
        // by a clearing null stays on screen until the next accepted call.
        if (tipDisposable != null && !tipDisposable.isDisposed()) {
            return;
        }
        tipDisposable = Observable.timer(2L, TimeUnit.SECONDS).subscribe();
        textLiveData.setValue(text);
    }

    /**
     * 成功编码返回结果
     */
    private void handlePriberioResult(ScanResult scanResult) {
        // Marks a successful decode with the reported type and delivers it synchronously; the
        // decoder is not reset, and older fields such as figure info remain on the reused object.
        String result = scanResult.result;
        int scanType = scanResult.scanType;

        if (qccResultInfo == null) {
            qccResultInfo = new QccResultInfo();
        }
        qccResultInfo.setResult(result);
        qccResultInfo.setQccResultState(QccResultState.ok);

        if (scanType == 0) {
            qccResultInfo.setScanType(ScanType.tracing);
        } else {
            qccResultInfo.setScanType(ScanType.authenticIdentification);
        }

        getQccResultLiveData().setValue(qccResultInfo);
    }

    /**
     * 计时弹窗处理
     */
    public void startTimeout() {
        // Schedules message 240 after 240,000 ms (1000 × 60 × 4, four minutes); the same number
        // serves as the message code and the published value. Two calls queue two messages, and
        // cancelTimeout removes both.
        Message msg = Message.obtain();
        msg.what = 240;
        timeoutHandler.sendMessageDelayed(msg, 1000 * 60 * 4);
    }

    public void cancelTimeout() {
        timeoutHandler.removeMessages(240);
    }

    public void restartTimeout() {
        // Cancelling first leaves exactly one pending timeout, counted from this call.
        cancelTimeout();
        startTimeout();
    }

    /**
     * Handler() without a looper binds to the looper of the thread that constructs the ViewModel,
     * and handleMessage calls setValue, so that has to be the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isTimeoutDisabled()) {
                return;
            }
            if (msg.what == 240) {
                getTimeoutLiveData().setValue(240);
            }
        }
    };

    /**
     * Always false, so every timeout message reaches the LiveData.
     */
    private boolean isTimeoutDisabled() {//disabled失效
        return false;
    }

    /**
     * 从Activity获取订阅对象
     **/
    public MutableLiveData<LoginInfo> getLoginInfoLiveData() {
        // Not cached in a field: each call asks LiveBus for the channel by its key, unlike the
        // lazily created getters below.
        return LiveBus.getDefault().<LoginInfo>stickySubscribe("key_login_user_info", LoginInfo.class);
    }

    public MutableLiveData<PhoneCompatibility> getCompatibilityLiveData() {
        // Created on first use and then returned unchanged, so observers and writers share one
        // instance.
        if (compatibilityLiveData == null) {
            compatibilityLiveData = new MutableLiveData<>();
        }
        return compatibilityLiveData;
    }

    public MutableLiveData<ScanType> getScanTypeLiveData() {
        if (scanTypeLiveData == null) {
            scanTypeLiveData = new MutableLiveData<>();
        }
        return scanTypeLiveData;
    }

    public MutableLiveData<ScanType> getScanModeLiveData() {
        return LiveBus.getDefault().<ScanType>stickySubscribe("key_change_scan_mode", ScanType.class);
    }

    public MutableLiveData<ScanLocationInfo> getLocationLiveData() {
        return LiveBus.getDefault().stickySubscribe("key_location", ScanLocationInfo.class);
    }

    public MutableLiveData<ScanInfo> getSdkInfoLiveData() {
        return LiveBus.getDefault().stickySubscribe("key_sdk_info", ScanInfo.class);
    }

    public MutableLiveData<QrResultInfo> getQrResultLiveData() {
        if (qrResultLiveData == null) {
            qrResultLiveData = new MutableLiveData<>();
        }
        return qrResultLiveData;
    }

    public MutableLiveData<QccResultInfo> getQccResultLiveData() {
        if (qccResultLiveData == null) {
            qccResultLiveData = new MutableLiveData<>();
        }
        return qccResultLiveData;
    }

    public MutableLiveData<ScanHelperCodeAreaBean> getCodeAreaLiveData() {
        if (codeAreaLiveData == null) {
            codeAreaLiveData = new MutableLiveData<>();
        }
        return codeAreaLiveData;
    }

    public MutableLiveData<Integer> getPicScoreLiveData() {
        if (picScoreLiveData == null) {
            picScoreLiveData = new MutableLiveData<>();
        }
        return picScoreLiveData;
    }

    public MutableLiveData<Boolean> getTipVisibleLiveData() {
        if (tipVisibleLiveData == null) {
            tipVisibleLiveData = new MutableLiveData<>();
        }
        return tipVisibleLiveData;
    }

    public MutableLiveData<String> getTextLiveData() {
        if (textLiveData == null) {
            textLiveData = new MutableLiveData<>();
        }
        return textLiveData;
    }

    public MutableLiveData<MarqueeViewInfo> getMarqueeLiveData() {
        if (marqueeLiveData == null) {
            marqueeLiveData = new MutableLiveData<>();
        }
        return marqueeLiveData;
    }

    public MutableLiveData<NetState> getNetStateLiveData() {
        return LiveBus.getDefault().stickySubscribe("key_net_info", NetState.class);
    }

    public MutableLiveData<Integer> getTimeoutLiveData() {
        if (timeoutLiveData == null) {
            timeoutLiveData = new MutableLiveData<>();
        }
        return timeoutLiveData;
    }

    public void enableNewScanFunction(boolean enabled) {
        // Null-guarded, unlike zoomCamera and refocus, which need initData to have created the
        // manager.
        if (scanManager != null) {
            scanManager.setNewScanFunctionEnable(enabled);
        }
    }

    public void zoomCamera() {
        scanManager.zoomCamera();
    }

    public void refocus(float x, float y) {
        scanManager.refocus(x, y);
    }

}
