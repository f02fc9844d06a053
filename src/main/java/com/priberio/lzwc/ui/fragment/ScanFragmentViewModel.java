/*
 * Bridges the scan manager to ScanFragment. The constructor creates the manager, so forwarding
 * methods such as refocus and switchFlashlight have an object to call. startScan runs initScanner,
 * which initialises the manager, registers callbacks and applies location, app and phone details,
 * before starting the camera and selecting tracing mode. Main-code results become one reused
 * QccResultInfo set on resultLiveData, code-area callbacks become a new ScanHelperCodeAreaBean on
 * codeAreaLiveData, and errors reset the decoder.
 */
package com.priberio.lzwc.ui.fragment;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.scan.PriberioScanManager;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.lib.base.repository.BaseRepository;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.lzwc.entities.QccResultInfo;
import com.priberio.lzwc.entities.QccResultState;
import com.priberio.lzwc.entities.ScanHelperCodeAreaBean;
import com.priberio.lzwc.utils.LocationInfoUtil;

/**
 * Wraps PriberioScanManager and exposes its decode results and code-area positions as LiveData for
 * ScanFragment.
 */
public class ScanFragmentViewModel extends BaseViewModel<BaseRepository> {

    /**
     * One instance is reused for every result, so observers receive the same object with its
     * fields overwritten; setValue still notifies them each time.
     */
    private QccResultInfo resultInfo;

    /**
     * Application context, so the view model holds no reference to an activity that may be
     * destroyed before it.
     */
    private final Context appContext;

    private MutableLiveData<ScanHelperCodeAreaBean> codeAreaLiveData;
    private MutableLiveData<QccResultInfo> resultLiveData;

    private PriberioScanManager scanManager;
    private ScanLocationInfo locationInfo;

    public ScanFragmentViewModel(@NonNull Application application) {
        super(application);
        appContext = application.getApplicationContext();

        getScanManager();
    }

    private ScanLocationInfo getLocationInfo() {
        return this.locationInfo;
    }

    private String getSdkKey() {
        return SDKManager.getInstance().getSDKKey(appContext);
    }

    private void initScanner() {
        // 扫码初始化
        scanManager.init();

        scanManager.registerScanListener(new OnScanListener() {

            @Override
            public void onScanPriberio(ScanResult scanResult) {
                // Only main-code results reach the LiveData; QR results and authentication
                // progress produce no update.
                handleScanResult(scanResult);
            }

            @Override
            public void onScanQr(ScanResult scanResult) {

            }

            @Override
            public void onError(ScanResult scanResult) {
                // An error only resets the decoder; nothing is published.
                scanManager.decodeReset();
            }

            @Override
            public void onAuthenticProgressing(ScanResult scanResult) {
            }
        }, new ScanHelperCallback() {

            @Override
            public void onTraceSuccessCallback(String code, int cameraFlag, int scanMode) {

            }

            @Override
            public void onAuthenticSuccessCallback(int cameraFlag, int scanMode) {

            }

            @Override
            public void onDistanceWarning(int state) {

            }

            @Override
            public void onLightSuggestion(int state) {

            }

            @Override
            public void onTraceFailureCallback() {

            }

            @Override
            public void onCodeAreaPositionCallback(int codeStatus, int imageWidth, int imageHeight, int centerX, int centerY,
                    int[][] areaPoints) {
                // setValue must run on the main thread, so this callback is expected there; each
                // call publishes a new bean holding all six values.
                getCodeAreaLiveData().setValue(
                        new ScanHelperCodeAreaBean(codeStatus, imageWidth, imageHeight, centerX, centerY, areaPoints));
            }

            @Override
            public void onPicScoreCallback(int score) {

            }
        });

        // 将位置信息绑定到扫码对象
        applyLocation();

        // 将应用信息、手机信息、用户信息绑定到扫码对象
        applyScanInfo();
    }

    private PriberioScanManager getScanManager() {
        if (scanManager == null) {
            scanManager = new PriberioScanManager();
        }
        return scanManager;
    }

    /**
     * @description:解析扫码结果
     * @param: scanResult
     */
    private void handleScanResult(ScanResult scanResult) {

        LogUtil.d(className, "scanResult");

        // The raw decoded text is stored as given; the state is always ok because only main-code
        // results from onScanPriberio reach here.
        String result = scanResult.result;
        int scanType = scanResult.scanType;

        if (resultInfo == null) {
            resultInfo = new QccResultInfo();
        }
        resultInfo.setResult(result);
        resultInfo.setQccResultState(QccResultState.ok);

        // Scan type 0 maps to tracing and any other value, for example 1, to authentic
        // identification.
        if (scanType == 0) {
            resultInfo.setScanType(ScanType.tracing);
        } else {
            resultInfo.setScanType(ScanType.authenticIdentification);
        }

        getResultLiveData().setValue(resultInfo);
    }

    /**
     * 扫码页面需要的各种信息
     */
    private void applyScanInfo() {
        scanManager.setAppInfo(buildAppInfo());
        scanManager.setPhoneInfo(buildPhoneInfo());
        scanManager.setUserName("-1");
    }

    /**
     * 位置信息
     */
    private void applyLocation() {

        // The field is tried first, then the last known location; when both are null
        // setLocationDetails is not called.
        ScanLocationInfo locationToUse = getLocationInfo();

        if (locationToUse == null) {
            locationToUse = LocationInfoUtil.getLastLocation();
        }

        if (locationToUse == null) {
        } else {
            scanManager.setLocationDetails(locationToUse);
        }
    }

    public com.priberio.decode.scan.model.AppInfo buildAppInfo() {
        com.priberio.decode.scan.model.AppInfo appInfo = new com.priberio.decode.scan.model.AppInfo();
        // Language and locale are joined with an underscore, for example zh and CN give zh_CN,
        // matching the help address format in WebActivity.
        appInfo.setLang(SystemUtil.getSystemtLanguage(appContext) + "_" + SystemUtil.getLocale(appContext));
        appInfo.setPackagename(SystemUtil.getPackageName(appContext));
        appInfo.setSunkey(getSdkKey());
        appInfo.setUserName("-1");
        return appInfo;
    }

    public MutableLiveData<ScanHelperCodeAreaBean> getCodeAreaLiveData() {
        if (this.codeAreaLiveData == null) {
            // Both LiveData getters create their object on first use, so the fragment and the
            // manager callbacks always share one instance per view model.
            this.codeAreaLiveData = new MutableLiveData();
        }
        return this.codeAreaLiveData;
    }

    public PhoneInfo buildPhoneInfo() {
        PhoneInfo phoneInfo = new PhoneInfo();
        // Phone details are read fresh each time buildPhoneInfo runs, which applyScanInfo does on
        // every start.
        phoneInfo.setImei(SystemUtil.getImei(appContext));
        phoneInfo.setBrand(SystemUtil.getBrand());
        phoneInfo.setModel(SystemUtil.getModel());
        phoneInfo.setOstype("0");
        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());
        return phoneInfo;
    }

    public MutableLiveData<QccResultInfo> getResultLiveData() {
        if (this.resultLiveData == null) {
            this.resultLiveData = new MutableLiveData<QccResultInfo>();
        }
        return this.resultLiveData;
    }

    // Request pointing position
    public void refocus(float x, float y) {
        scanManager.refocus(x, y);
    }

    public void resetDecode() {
        scanManager.decodeReset();
    }

    /**
     * sets the camera preview layer.
     *
     * @param imageView the view which used for preview assistant
     * @param textureView the preview view used for scanning helper
     */
    public void setPreviewAssist(ImageView imageView, AutoFitTextureView textureView) {
        scanManager.setPreviewAssist(imageView, textureView);
    }

    /**
     * switches the flashlight.
     *
     * @param open true to turn on the flashlight, false to turn off.
     */
    public void switchFlashlight(boolean open) {
        scanManager.switchFlashlight(open);
    }

    public void startScan(Activity activity, AutoFitTextureView autoFitTextureView) {
        LogUtil.w(className, "startScan");

        // initScanner runs on every start, so init, listener registration and the info setup
        // repeat each time the fragment resumes.
        initScanner();
        scanManager.startScan(activity, autoFitTextureView);
        // Tracing mode is set after the camera has started, on every start.
        scanManager.setScanMode(ScanType.tracing.getValue());
    }

    public void stopDecode() {
        scanManager.stopDecode();
    }

    /**
     * stopScan is what ScanFragment's onStop uses; stopDecode is the separate call behind
     * ScanFragment.stopDecoding.
     */
    public void stopScan() {
        LogUtil.w(className, "stopScan");
        scanManager.stopScan();
    }
}
