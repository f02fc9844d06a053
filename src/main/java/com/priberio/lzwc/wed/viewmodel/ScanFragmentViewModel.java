/*
 * Connects a scanning fragment to the PriberioScanManager SDK: it holds one scan manager, starts
 * and stops camera scanning, and turns decoder callbacks into LiveData that the fragment observes.
 * Each startScan runs initScanner, which initialises the manager, registers the listeners and
 * pushes location, app, phone and user details before the camera starts. Decoded Priberio codes go
 * through handleScanResult into qccResultLiveData, while code-area rectangles from the helper
 * callback go to codeAreaLiveData. The user name is read from shared preferences under
 * key_user_name, and "-1" is sent when none is stored.
 */
package com.priberio.lzwc.wed.viewmodel;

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
import com.priberio.lib.event.LiveBus;
import com.priberio.lzwc.utils.LocationInfoUtil;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.lzwc.global.model.NetState;
import com.priberio.lzwc.home.model.LoginInfo;
import com.priberio.lzwc.home.model.QccResultInfo;
import com.priberio.lzwc.home.model.QccResultState;
import com.priberio.lzwc.home.model.ScanHelperCodeAreaBean;
import com.priberio.lzwc.home.source.MainRepository;

public class ScanFragmentViewModel extends BaseViewModel<MainRepository> {
    /**
     * Set in the constructor through obtainScanManager, so it is non-null whenever a public method
     * runs.
     */
    private PriberioScanManager scanManager;
    private final Context context;
    /**
     * Reused across decodes: handleScanResult overwrites its fields and posts the same instance
     * each time instead of a new one.
     */
    private QccResultInfo qccResult;

    private MutableLiveData<ScanHelperCodeAreaBean> codeAreaLiveData;
    private MutableLiveData<QccResultInfo> qccResultLiveData;
    private ScanLocationInfo locationInfo;

    public ScanFragmentViewModel(@NonNull Application application) {
        super(application);
        this.context = application.getApplicationContext();
        obtainScanManager();
    }

    /**
     * Lazily creates the manager on first call and returns the same instance after that; the
     * constructor ignores the return value and relies on the field being set.
     */
    private PriberioScanManager obtainScanManager() {

        if (scanManager == null) {
            scanManager = new PriberioScanManager();
        }
        return scanManager;
    }

    /**
     * initScanner runs on every start, so each call re-runs init and registers a fresh pair of
     * listeners; the scan mode is set to the tracing type's value only after the camera is
     * started.
     */
    public void startScan(Activity activity, AutoFitTextureView textureView) {
        LogUtil.w(className, "startScan");
        initScanner();
        scanManager.startScan(activity, textureView);
        scanManager.setScanMode(ScanType.tracing.getValue());
    }

    public void computeClassName() {
        // Resets the decoder so it can take the next code, the same reset the error callback
        // performs.
        scanManager.decodeReset();
    }

    public void stopDecode() {
        scanManager.stopDecode();
    }

    public void stopScan() {
        LogUtil.w(className, "stopScan");
        scanManager.stopScan();
    }


    private void initScanner() {
        scanManager.init();

        // Only Priberio-code results are forwarded; QR results and the distance, picture-score and
        // light hints are received but do nothing.
        scanManager.registerScanListener(new OnScanListener() {

            @Override
            public void onScanPriberio(ScanResult scanResult) {
                handleScanResult(scanResult);
            }

            @Override
            public void onScanQr(ScanResult scanResult) {

            }

            @Override
            public void onError(ScanResult scanResult) {
                // After a decode error the decoder is reset and nothing is posted, so observers
                // never see the error.
                scanManager.decodeReset();
            }

        }, new ScanHelperCallback() {
            @Override
            public void onDistanceWarning(int status) {

            }

            @Override
            public void onPicScoreCallback(int i) {

            }

            @Override
            public void onLightSuggestion(int status) {

            }

            @Override
            public void onCodeAreaPositionCallback(int areaLeft, int areaTop,
                                                   int areaRight, int areaBottom,
                                                   int mode, int[][] cornerPoints) {
                //回调码区位置
                ScanHelperCodeAreaBean bean = new ScanHelperCodeAreaBean(areaLeft, areaTop, areaRight, areaBottom, mode, cornerPoints);
                // Packs the bounding box, mode and corner points into one bean; LiveData.setValue
                // is only allowed on the main thread.
                getCodeAreaLiveData().setValue(bean);
            }
        });


        // Location and device details are applied after the listeners are registered but still
        // before startScan opens the camera.
        applyLocationInfo();
        applyAppAndPhoneInfo();
    }

    public void setPreviewAssist(ImageView imageView, AutoFitTextureView textureViewCamera) {
        scanManager.setPreviewAssist(imageView, textureViewCamera);

    }

    /**
     * Prefers the locationInfo field and falls back to the last known location; when both are
     * null, setLocationDetails is skipped.
     */
    private void applyLocationInfo() {
        ScanLocationInfo locationInfo = getLocationInfo();
        if (locationInfo == null) {
            locationInfo = LocationInfoUtil.getLastLocation();
        }
        if (locationInfo == null) {
            return;
        }
        scanManager.setLocationDetails(locationInfo);
    }

    private ScanLocationInfo getLocationInfo() {

        return locationInfo;
    }

    /**
     * The user name is read from preferences twice, once inside buildAppInfo and once here for
     * setUserName, and both reads see the same stored value.
     */
    private void applyAppAndPhoneInfo() {
        scanManager.setAppInfo(buildAppInfo());
        scanManager.setPhoneInfo(buildPhoneInfo());
        applyUserName(getUserName());
    }

    private void applyUserName(String userName) {
        scanManager.setUserName(userName);
    }

    public AppInfo buildAppInfo() {
        AppInfo appInfo = new AppInfo();
        // Joins the two SystemUtil values with an underscore, e.g. "zh" and "CN" give "zh_CN".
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
        phoneInfo.setOstype("0");
        phoneInfo.setOsVersion(SystemUtil.getSystemVersion());
        return phoneInfo;
    }

    private String getSdkKey() {
        String sdkKey = SDKManager.getInstance().getSDKKey(context);
        return sdkKey;
    }

    private String getUserName() {
        LoginInfo loginInfo = buildLoginInfo();
        return loginInfo.getUserName();
    }

    /**
     * An empty or missing stored name means not logged in, with user name "-1"; any other name
     * counts as logged in and is kept as is.
     */
    public LoginInfo buildLoginInfo() {
        LoginInfo loginInfo = new LoginInfo();
        String userName = SpUtil.getString(context, "key_user_name", "");
        if (userName == null || userName.isEmpty()) {
            // 未登录
            loginInfo.setLogin(false);
            loginInfo.setUserName("-1");
        } else {
            // 已登录
            loginInfo.setLogin(true);
            // Uses contains, not startsWith, so "my_qq_1" counts as third-party just like
            // "qq_123", while "alice" does not.
            if (userName.contains("qq_") ||
                    userName.contains("weibo_") ||
                    userName.contains("wechat_")) {
                // 第三方登录
                loginInfo.setThirdpartyLogin(true);
            } else {
                loginInfo.setThirdpartyLogin(false);
            }
            loginInfo.setUserName(userName);
        }
        return loginInfo;
    }

    public void setFlashlight(boolean highlighted) {
        scanManager.switchFlashlight(highlighted);

    }


    /**
     * Every Priberio decode is reported with state ok; scanType 0 maps to tracing, and any other
     * value, including unexpected ones, maps to authenticIdentification.
     */
    private void handleScanResult(ScanResult scanResult) {
        LogUtil.d(className, "scanResult");
        String result = scanResult.result;
        int type = scanResult.scanType;
        if (qccResult == null) {
            qccResult = new QccResultInfo();
        }
        qccResult.setResult(result);
        qccResult.setQccResultState(QccResultState.ok);
        if (type == 0) {
            qccResult.setScanType(ScanType.tracing);
        } else {
            qccResult.setScanType(ScanType.authenticIdentification);
        }
        // Because the same object is posted again, observers are notified on every decode even
        // when the result text has not changed.
        getQccResultLiveData().setValue(qccResult);
    }


    /**
     * Created on first access, so the fragment and handleScanResult share one LiveData instance.
     */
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

    /**
     * Each call asks LiveBus for the key_net_info channel typed as NetState; nothing is cached
     * here.
     */
    public MutableLiveData<NetState> observeNetState() {
        return LiveBus.getDefault().stickySubscribe("key_net_info", NetState.class);
    }

    public void refocusAt(float touchX, float touchY) {
        scanManager.refocus(touchX, touchY);
    }
}
