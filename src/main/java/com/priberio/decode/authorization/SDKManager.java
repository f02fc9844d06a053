/*
 * Verifies the host app's authorization against a server and applies the camera settings that come
 * back, keeping the outcome in a process-wide static flag. initialize must run first with an
 * Application context: it stores the context, sets up helpers, then starts verification only when
 * the flag is not already set. Verification posts device and app details asynchronously; the
 * response callback sets the flag, saves the service URL and camera parameters to shared
 * preferences and updates static camera fields in Constants and CameraConfiguration.
 * checkAuthStatus reads the flag and, when it is unset, shows a dialog whose retry button starts
 * verification again, while resetBaseUrl clears the stored state and points later requests at a
 * new address.
 */
package com.priberio.decode.authorization;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Size;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.R;
import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.model.CameraParamsBean;
import com.priberio.decode.authorization.model.DemoModel;
import com.priberio.decode.authorization.model.DemoModelBean;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.decode.scanparams.model.ScanParam;
import com.priberio.decode.utils.ActivityLifecycleManager;
import com.priberio.decode.utils.ConfigManager;
import com.priberio.decode.utils.MD5Util;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.bluetooth.ToastUtil;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * 对外提供的SDK授权码验证类
 */
@NotProguard
public class SDKManager {

    private static final String TAG = SDKManager.class.getSimpleName();

    private Context mContext;

    private LocalBroadcastManager mLocalBroadcastManager; // 局部广播

    private static SDKManager mSDKSdkManager;

    /**
     * Static and shared by every caller; a successful response or a saved service URL sets it
     * true, and a failed response, a network error or resetBaseUrl sets it false.
     */
    private static boolean mIsAuthorization = false; //授权验证是否通过，默认通过不了
    private RetrofitManage mRetrofitManage;
    private NetObserver mNetObserver;
    /**
     * Stays null until a successful response with data arrives, so getServerCameraParam can return
     * null before that.
     */
    private CameraParamsBean mCameraParamsBean; // 保存到本地的

    /**
     * Cached so repeated checks reuse one dialog; each button clears it, so the next failure
     * builds a fresh one on whatever activity is then on top.
     */
    private AlertDialog mSdkAuthFailureDialog;  // 显示没有SDK授权码的dialog
    /**
     * 服务端返回的授权范围
     */
    private String range = "0";
    // 是否重置过服务地址
    private boolean hasResetServerUrl = false;
    private ScanParam mScanParam;
    // 开发者模式 (developer panel in the scanner); it has no bearing on the licence
    private static final String DEVELOPER_PASSWORD_MD5 = "e94d995c78ea823fabbdf18e82c91041";
    /**
     * Only verifyDeveloper sets it, and no method turns it off again.
     */
    private boolean mDeveloperMode = false;
    // 胶卷码解码开关 (developer panel)
    private boolean mFilmDecodePic = false;

    /**
     * The ScanParam made here is the one getServerAuthParam returns; no method replaces it.
     */
    private SDKManager() {
        mScanParam = new ScanParam();
    }

    /**
     * Lazily creates the single instance; the second null check under the class lock stops two
     * threads that both saw null from each creating one.
     */
    public static SDKManager getInstance() {
        if (mSDKSdkManager == null) {
            synchronized (SDKManager.class) {
                if (mSDKSdkManager == null) {
                    mSDKSdkManager = new SDKManager();
                }
            }
        }
        return mSDKSdkManager;
    }


    @NotProguard
    public void initialize(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }
        // The context is stored and the helpers are set up before verification, because the
        // response callback writes preferences through mContext and the failure dialog relies on
        // the activity tracker.
        this.mContext = context;
        ConfigManager.getInstance().init(mContext);
        ToastUtil.init();
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(mContext);
        ActivityLifecycleManager.getInstance().init(mContext);
        // 授权检测
        getSDKAuthorizaion();
    }

    public Context getContext() {
        return this.mContext;
    }

    private void getSDKAuthorizaion() {
        // Because the flag is static and kept across calls, a second initialize after a success
        // sends no request.
        if (mIsAuthorization) {
            return;
        }
        authorizationVerify();
    }

    /***
     *  加载本地之前保存的相机参数
     * @param context
     * @return
     */
    private boolean loadLocalAuthorization(Context context) {
        String url =  SpUtil.getString(context, "scan_service_url", null);
        String cameraParams = SpUtil.getString(context,
                "key_camera_params", "");
        // Saved camera settings are applied even when no service URL is stored; only a non-empty
        // URL marks the app authorized and makes the method return true.
        if (!TextUtils.isEmpty(cameraParams)) {
            CameraParamsBean bean = JSON.parseObject(cameraParams, CameraParamsBean.class);
            String zoomNew = bean.getCameraZoom();
            if (!TextUtils.isEmpty(zoomNew)) {
                // A saved zoom of 0 or less falls back to SBAR_CAMERA_ZOOM, so "0" gives the
                // default and "3" gives 3; non-numeric text makes Integer.parseInt throw
                // NumberFormatException out of this method.
                int zoom = Integer.parseInt(zoomNew);
                Constants.CURRENT_CAMERA_ZOOM = zoom <= 0 ? Constants.SBAR_CAMERA_ZOOM : zoom;
            }
            String cameraType = bean.getCameraType();
            // "1" clears isUseCamera2, "2" sets it, and any other value leaves it as it was.
            if ("1".equals(cameraType)) {
                CameraConfiguration.isUseCamera2 = false;
            } else if ("2".equals(cameraType)) {
                CameraConfiguration.isUseCamera2 = true;
            }
        }

        if (!TextUtils.isEmpty(url)) {
            mIsAuthorization = true;
            return true;
        }

        return false;
    }

    /**
     * @Description 执行授权验证申请的一个方法
     */
    private void authorizationVerify() {
        // Checked again here because the dialog's retry button calls this method directly, not
        // through initialize.
        if (mContext == null) {
            throw new IllegalArgumentException("context can not be null");
        }
        if (!(mContext instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }
        // The request body carries the package name, the manifest key from getSDKKey, the IMEI,
        // the device model and the OS version, with OS type fixed at "0".
        String bundleId = SystemUtil.getPackageName(mContext);
        String authkey = getSDKKey(mContext);
        DemoModel model = new DemoModel();
        model.setBundleId(bundleId);
        model.setAuthKey(authkey);
        model.setImei(SystemUtil.getImei(mContext));
        model.setModel(SystemUtil.getModel());
        model.setOsType("0");
        model.setSdkVersion("4.3.2");
        model.setOsVersion(SystemUtil.getSystemVersion());

        // Created once and reused; resetBaseUrl recycles it but keeps the reference, and each
        // request builds its service from the current NetBaseUrl.BaseUrl.
        if (mRetrofitManage == null) {
            mRetrofitManage = new RetrofitManage();
        }

        // The observer is built once, so every later verification, dialog retries included,
        // reports into these same callbacks.
        if (mNetObserver == null) {
            mNetObserver = new NetObserver(new  NetCallback() {
                @Override
                public void onResponse(String dataJson) {
                    LogUtil.e(TAG, "dataJson:" + dataJson);
                    DemoModelBean entityBean = JSON.parseObject(dataJson, DemoModelBean.class);
                    // A null parse result returns without touching the flag.
                    if (entityBean == null) {
                        return;
                    }
                    if ("0".equals(entityBean.getResultCode())) {//成功， 接着解析 图像参数
                        // The flag is set before the data checks, so a success with no data still
                        // counts as authorized but saves nothing.
                        mIsAuthorization = true;
                        DemoModelBean.DataBean data = entityBean.getData();
                        if (data == null) {
                            return;
                        }
                        String serverUrl = "";
                        DemoModelBean.DataBean.CameraParamBean cameraParams = data.getCameraParam();
                        // 保存相机参数
                        String typeNew = cameraParams.getCameraTypeNew();
                        if ("1".equals(typeNew)) {
                            CameraConfiguration.isUseCamera2 = false;
                        } else if ("2".equals(typeNew)) {
                            CameraConfiguration.isUseCamera2 = true;
                        }

                        range = data.getRange();
                        // Ranges "0" and "1" both store the service URL; any other range leaves
                        // serverUrl empty, and that empty value is what goes into the saved camera
                        // parameters.
                        if ("0".equals(range)) {
                            serverUrl = data.getScanServiceUrl();
                            SpUtil.putString(mContext, "scan_service_url", serverUrl);
                            // After resetBaseUrl the time stamp is not written, so
                            // key_authorization_time keeps the 0 that the reset stored.
                            if (!hasResetServerUrl) {
                                SpUtil.putLong(mContext, "key_authorization_time", System.currentTimeMillis());
                            }

                        } else if ("1".equals(range)) {
                            serverUrl = data.getScanServiceUrl();
                            SpUtil.putString(mContext, "scan_service_url", serverUrl);
                            if (!hasResetServerUrl) {
                                SpUtil.putLong(mContext, "key_authorization_time", System.currentTimeMillis());
                            }

                        }
                        String zoomNew = cameraParams.getCameraZoomNew();
                        // Same rule as the saved value, where 0 or less means SBAR_CAMERA_ZOOM;
                        // unlike the preview size, this parse sits outside any try.
                        if (!TextUtils.isEmpty(zoomNew)) {
                            int zoom = Integer.parseInt(zoomNew);
                            Constants.CURRENT_CAMERA_ZOOM = zoom <= 0 ? Constants.SBAR_CAMERA_ZOOM : zoom;
                        }
                        // 保存服务端相机采集尺寸
                        String widthStr = cameraParams.getPreviewSizeWidth();
                        String heightStr = cameraParams.getPreviewSizeHeight();
                        if (!TextUtils.isEmpty(widthStr) && !TextUtils.isEmpty(heightStr)) {
                            int width = 0;
                            int height = 0;
                            // A bad number leaves its side at 0: width "1920" with height "abc"
                            // gives 1920 and 0, so the check below skips the update.
                            try {
                                width = Integer.parseInt(widthStr);
                                height = Integer.parseInt(heightStr);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (width > 0 && height > 0) {
                                Constants.CONFIG_CAMERA_PREVIEW_SIZE = new Size(width, height);
                            }
                        }
                        // This JSON under key_camera_params is where loadLocalAuthorization reads
                        // the camera type and zoom back from.
                        mCameraParamsBean = new CameraParamsBean();
                        mCameraParamsBean.setCameraType(typeNew);
                        mCameraParamsBean.setCameraZoom(zoomNew);
                        mCameraParamsBean.setScanServiceUrl(serverUrl);

                        SpUtil.putString(mContext, "key_camera_params", JSON.toJSONString(mCameraParamsBean));
                    } else {
                        // Any result code other than "0" marks the app unauthorized; no dialog
                        // appears until checkAuthStatus runs.
                        mIsAuthorization = false;
                    }
                }

                @Override
                public void onError(Throwable e) {
                    e.printStackTrace();
                    // A network failure also clears the flag without showing anything.
                    mIsAuthorization = false;
                }

                @Override
                public void onSubscribe(Disposable d) {
                }
            });
        }

        // The request runs on the IO scheduler and its callbacks on the main thread, so initialize
        // returns before the flag changes, and getAuthStatus called right after it still reports
        // the earlier value.
        mRetrofitManage.createService(NetBaseUrl.BaseUrl)
                .postNet("scan-service/sdk/verify", model)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(mNetObserver);
    }

    /**
     * 重置后台地址，并清除本地保存的授权信息
     * @param baseUrl
     */
    public void resetBaseUrl(String baseUrl) {
        // Null or empty addresses are ignored and change nothing.
        if (TextUtils.isEmpty(baseUrl)) {
            return;
        }
        // After these writes loadLocalAuthorization would find no URL; no new verification starts
        // here, only later through initialize or the dialog's retry.
        hasResetServerUrl = true;
        mIsAuthorization = false;
        SpUtil.putString(mContext, "scan_service_url", "");
        SpUtil.putLong(mContext, "key_authorization_time", 0L);
        SpUtil.putString(mContext, "key_camera_params", "");
        NetBaseUrl.BaseUrl = baseUrl;
        if (mRetrofitManage != null) {
            mRetrofitManage.recycle();
        }
    }

    /**
     * 从 AndroidManifest 中获取sdk验证需要的一个key
     *
     * @return
     */
    public String getSDKKey(Context context) {
        // Returns an empty string when the package lookup fails or there is no metadata, and null
        // when the metadata lacks the key, since Bundle.getString returns null for a missing key.
        String packageName = SystemUtil.getPackageName(context);
        String authkey = "";
        PackageManager pm = context.getPackageManager();
        ApplicationInfo ai = null;
        try {
            ai = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        Bundle bundle = null;
        if (ai != null) {
            bundle = ai.metaData;
        }
        if (bundle != null) {
            authkey = bundle.getString("com.priberio.lbsapi.API_KEY");
        }
        return authkey;
    }

    /**
     * 授权失败时显示的弹框
     */
    private void showSdkAuthFailureDialog() {
        Activity topActivity = ActivityLifecycleManager.getInstance().getCurrentTopActivity();
        // Nothing is shown, and no retry is offered, when there is no top activity or it is
        // finishing or destroyed.
        if (topActivity != null) {
            if (topActivity.isFinishing() == false && topActivity.isDestroyed() == false) {
                if (mSdkAuthFailureDialog == null) {
                    mSdkAuthFailureDialog = new AlertDialog.Builder(topActivity)
                            .setTitle(mContext.getString(R.string.tips))
                            .setMessage(mContext.getResources().getString(R.string.sdk_auth_failure))
                            .setPositiveButton(R.string.retry_to_auth, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    // Retry only starts a new asynchronous request; its result is
                                    // not awaited, and the dialog reappears only if
                                    // checkAuthStatus runs again.
                                    authorizationVerify();
                                    mSdkAuthFailureDialog = null;
                                }
                            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                    mSdkAuthFailureDialog = null;
                                }
                            }).setCancelable(false)
                            .create();
                }
                if (!mSdkAuthFailureDialog.isShowing()) {
                    mSdkAuthFailureDialog.show();
                }
            }
        }
    }

    /**
     * 检测授权状态，未授权时弹框提示
     */
    public boolean checkAuthStatus() {
        // Returns the flag at once; when it is false the dialog is scheduled on the main thread
        // through an Observable that never emits, and the return value does not wait for any
        // retry.
        if (!mIsAuthorization) {
            Observable.create(new ObservableOnSubscribe<Void>() {
                @Override
                public void subscribe(ObservableEmitter<Void> emitter) throws Exception {
                    showSdkAuthFailureDialog();
                }
            }).subscribeOn(AndroidSchedulers.mainThread()).subscribe();
        }
        return mIsAuthorization;
    }

    /**
     * 获取授权状态
     */
    public boolean getAuthStatus() {
        return mIsAuthorization;
    }

    public ScanParam getServerAuthParam() {
        return mScanParam;
    }

    public CameraParamsBean getServerCameraParam() {
        return mCameraParamsBean;
    }

    @NotProguard
    public void changeNetState(boolean netState) {
        AdditionMessageManage manage = new AdditionMessageManage();
        manage.setNetState(netState);
    }

    public LocalBroadcastManager getLocalBroadcastManager() {
        return mLocalBroadcastManager;
    }

    public String getRange() {
        return range;
    }

    /**
     * Turns developer mode on when the password is the developer password; a wrong or missing one
     * leaves the mode as it was.
     */
    public void verifyDeveloper(String password) {
        // The password's MD5 is compared with the stored digest; null or empty input is rejected
        // before hashing and never clears the mode.
        if (!TextUtils.isEmpty(password) && DEVELOPER_PASSWORD_MD5.equals(MD5Util.md5(password))) {
            mDeveloperMode = true;
        }
    }

    public boolean isDeveloperMode() {
        return mDeveloperMode;
    }

    public boolean isFilmDecodePic() {
        return mFilmDecodePic;
    }

    /**
     * Sets the flag to the argument rather than flipping it.
     */
    public void toggleFilmDecodePic(boolean filmDecodePic) {
        mFilmDecodePic = filmDecodePic;
    }
}
