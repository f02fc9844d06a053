/*
 * Wraps the camera base class Scan behind a facade that works in a fixed order. init marks the
 * instance ready and starts device setup with the stored listener. startScan resets decoding,
 * records the activity in the shared DecodeContext singleton and opens the camera, and stopScan
 * stops decoding and then closes the device. Decoding controls (stop, reset, pause, mode, screen
 * geometry) go to one ScanOpenerationIml instance, while location, user, app and phone details go
 * to one ScanInfoSetterImpl. startScan only logs and returns if init has not run.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.util.Log;
import android.view.TextureView;
import android.widget.ImageView;

import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.data.info.UserInfo;
import com.priberio.decode.decode.DecodeContext;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.info.ScanInfoSetter;
import com.priberio.decode.scan.info.ScanInfoSetterImpl;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.assist.PreviewAssist;
import com.priberio.decode.utils.log.SdkLog;
import com.priberio.lib.utils.log.LogUtil;

/**
 * 条码扫描sdk
 */
public class PriberioScanManage extends Scan implements ScanInfoSetter {
    private String TAG = "PriberioScanManage";

    /**
     * Listener stored by registerScanListener; init passes whatever is stored at that moment to
     * initDevice, so a listener registered after init reaches the base class only through
     * setOnScanListener.
     */
    private OnScanListener scanListener;
    /**
     * Set only by init; startScan refuses to open the camera while it is false.
     */
    private boolean initialized = false;//初始化标记位


    //扫码控制
    private ScanOpenerationIml decodeController = new ScanOpenerationIml();
    //位置、用户、应用及手机信息
    private ScanInfoSetter infoSender = new ScanInfoSetterImpl();
    //屏幕信息
    private PreviewAssist previewInfoBuilder = new PreviewAssist();

    /**
     * 初始化sdk,在使用之前必须先调用这个方法
     */
    public void init() {
        // The flag is set before initDevice runs, so it is already true during device setup.
        initialized = true;
        initDevice(scanListener, null);
        //开启log开关
        SdkLog.isDebug = true;
    }

    /**
     * 停止解码
     */
    public void stopDecode() {
        if (decodeController != null) decodeController.stopDecoding();
    }

    /**
     * 重置解码
     */
    public void decodeReset() {
        if (decodeController != null) decodeController.resetDecoding();
    }

    /**
     * 暂停解码
     */
    public void decodePause() {
        if (decodeController != null) decodeController.pauseDecoding();
    }


    /**
     * 设置屏幕信息
     *
     * @param info
     */
    public void setScreenInfo(ScreenInfo info) {
        if (decodeController != null) {
            decodeController.setScreenInfo(info);
        }
    }


    public void startScan(final Activity activity, final TextureView textureView) {
        // Both guards return before any state changes, so a rejected call leaves decoding and the
        // device untouched.
        if (initialized == false) {
            LogUtil.d("scan_sdk", "PriberioScanManage 未被初始化");
            return;
        }
        if (activity == null || textureView == null) {
            LogUtil.d("scan_sdk", "textureView或activity为null");
            return;
        }
        // The decoder is reset before the device opens, so a new session does not carry decode
        // state from an earlier scan.
        decodeReset();
        // The activity is stored in the shared DecodeContext before openDevice.
        DecodeContext.getInstance().setActivity(activity);
        openDevice(activity, textureView);
    }

    public void stopScan() {
        // When not initialized this only logs and still goes on to stop decoding and close the
        // device.
        if (initialized == false) {
            Log.e("scan_sdk", "PriberioScanManage 未被初始化");
        }
        // Decoding stops before the device closes.
        stopDecode();
        closeDevice();
    }


    /**
     * 注册扫码监听器
     *
     * @param listener
     */
    public void registerScanListener(OnScanListener listener) {
        this.scanListener = listener;
        setOnScanListener(scanListener, null);
    }

    /**
     * 解绑扫码监听器(注册和解绑需要成对出现,如果要切换监听器,先解绑再注册)
     *
     * @param listener
     */
    public void unRegisterScanListerer(OnScanListener listener) {
        this.scanListener = null;
    }

    /**
     * 是否开闪光灯
     *
     * @param flag
     * @return
     */
    @Override
    public boolean switchFlashlight(boolean flag) {
        return super.switchFlashlight(flag);
    }


    /**
     * 设置解码模式
     *
     * @param scanMode
     * @return
     */
    @Override
    public int setScanMode(int scanMode) {
        // Whichever branch runs, the argument comes back unchanged. Any value that matches none of
        // the three constants selects the same decoder mode as DECODE_MODE_TRACE.
        if (decodeController == null) return scanMode;
        switch (scanMode) {
            case DecodeConstant.DECODE_MODE_TRACE:
                decodeController.setDecodeModeZero();
                break;
            case DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING:
                decodeController.setDecodeModeOne();
                break;
            case DecodeConstant.DECODE_MODE_QR:
                decodeController.setDecodeModeTwo();
                break;
            default:
                decodeController.setDecodeModeZero();
                break;
        }
        return scanMode;
    }


    @Override
    public void setLocationDetails(double longitude, double latitude, String addressDetail) {
        if (infoSender != null) infoSender.setLocationDetails(longitude, latitude, addressDetail);
    }

    @Override
    public void setUserName(String userName) {
        // When infoSender is null the name is written straight to the static UserInfo.userName.
        if (infoSender != null) {
            infoSender.setUserName(userName);
        } else {
            UserInfo.userName = userName;
        }
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        infoSender.setAppInfo(appInfo);
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo) {
        infoSender.setPhoneInfo(phoneInfo);
    }


    /**
     * 设置预览辅助视图
     *
     * @param captureView
     * @param previewView
     */
    public void setPreviewAssist(ImageView captureView, TextureView previewView){
        // Builds a ScreenInfo from the capture view and preview view, then hands it to the decoder
        // through setScreenInfo.
        if(previewInfoBuilder == null)return;
        //设置屏幕信息
        setScreenInfo(
                previewInfoBuilder.buildScreenInfo(
                        captureView,
                        previewView
                )
        );
    }

    /**
     * 判断当前手机是否有授权
     * @return
     */
    public boolean isAuthorization() {
        // Reads the status held by the SDKManager singleton and does not run any check of its own.
        boolean isAuth = SDKManager.getInstance().getAuthStatus();
        return isAuth;
    }
}
