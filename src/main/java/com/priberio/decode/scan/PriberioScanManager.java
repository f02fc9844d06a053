/*
 * Public scanning facade that combines camera control inherited from Scan with decoder control
 * through ScanOpenerationIml and metadata forwarding through AdditionMessageManage. Callers
 * register listeners, call init, then call startScan with an Activity and a TextureView. startScan
 * resumes the decoder, starts ScanManager and opens the camera. stopScan cancels any pending flash
 * delay, releases the decoder and closes the camera. Turning the flashlight on pauses decoding for
 * two seconds through an RxJava timer kept in mDecodeDelaySubscribe. Several setters write static
 * Constants fields, so their values are shared by every instance rather than held per object.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.util.Log;
import android.view.TextureView;
import android.view.View;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.decode.scan.addition.AdditionScatteredMessage;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.assist.PreviewAssist;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.scaninterface.DecodeOperation;
import com.priberio.decode.utils.CodeParamsUtils;
import com.priberio.lib.utils.log.LogUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

/**
 * <pre>
 *     desc   : 扫码接口
 * </pre>
 */
@NotProguard
public class PriberioScanManager extends Scan implements AdditionScatteredMessage, DecodeOperation {

    private String TAG = "PriberioScanManage";

    // 是否已初始化
    private boolean mIsInited = false;

    // 扫描回调接口
    private OnScanListener mOnScanListener;
    private ScanHelperCallback mScanHelperCallback;

    // 解码操作实体
    private ScanOpenerationIml mScanOpenerationIml = new ScanOpenerationIml();

    // 额外信息传递
    private AdditionScatteredMessage mAdditionScatteredMessage = new AdditionMessageManage();

    // 获取图片大小信息
    private PreviewAssist mPreviewAssist = new PreviewAssist();

    @NotProguard
    public void init() {
        mIsInited = true;
        // Passes on the listeners stored so far. If registerScanListener ran before init, its
        // listeners are handed over here, because setOnScanListener could not reach a camera agent
        // that did not yet exist.
        initDevice(mOnScanListener, mScanHelperCallback);
        CodeParamsUtils.getInstance().init();
    }

    /**
     * 停止解码工作
     */
    @NotProguard
    public void stopDecode() {
        if (mScanOpenerationIml != null) {
            mScanOpenerationIml.stopDecoding();
        }
    }


    /**
     * 重置解码工作
     */
    @NotProguard
    public void decodeReset() {
        if (mScanOpenerationIml != null) {
            mScanOpenerationIml.resetDecoding();
        }
    }


    /**
     * 暂停解码工作
     */
    @NotProguard
    public void decodePause() {
        if (mScanOpenerationIml != null) {
            mScanOpenerationIml.pauseDecoding();
        }
    }

    /**
     * 设置预览界面信息
     */
    @NotProguard
    public void setScreenInfo(ScreenInfo sScreenInfo) {
        if (mScanOpenerationIml != null) {
            mScanOpenerationIml.setScreenInfo(sScreenInfo);
        }
    }

    /**
     * 可控开启摄像头
     *
     * @param activity     当前界面
     * @param mTextureView 用于获取界面信息
     */
    @NotProguard
    public void startScan(Activity activity, TextureView mTextureView) {

        // Until init has run, startScan only logs and returns. It does the same for a null
        // activity or view, so no decoder or camera work starts in those cases.
        if (!mIsInited) {
            LogUtil.e("priberio", "PriberioScanManage 未被初始化");
            return;
        }

        if (activity == null || mTextureView == null) {
            LogUtil.e("priberio", "textureView或activity为null");
            return;
        }

        // 重置解码
        decodeReset();

        // Runs after decodeReset, so a decoder left paused by a flash delay is resumed before
        // ScanManager starts and the camera is opened through the agent.
        ScanManager.getInstance().startScan(activity);

        openDevice(activity, mTextureView);
    }


    /**
     * 可控关闭摄像头
     */
    @NotProguard
    public void stopScan() {

        // Unlike startScan, this only logs when init has not run and then carries on. closeDevice
        // and the delay check below tolerate a missing camera agent or subscription.
        if (!mIsInited) Log.e("priberio", "PriberioScanManage 未被初始化");

        // A pending flash delay is disposed first. Disposing also runs its doFinally, which
        // resumes the decoder just before stopDecode releases it.
        if (mDecodeDelaySubscribe != null && !mDecodeDelaySubscribe.isDisposed()) {
            mDecodeDelaySubscribe.dispose();
            mDecodeDelaySubscribe = null;
        }
        stopDecode();
        closeDevice();
    }

    /**
     * 注册扫描结果回调
     */
    @NotProguard
    public void registerScanListener(OnScanListener onScanListener, ScanHelperCallback scanHelperCallback) {
        // The listeners are kept so that init can pass them on if it has not run yet.
        // setOnScanListener reaches the camera only after init has created the agent.
        mOnScanListener = onScanListener;
        mScanHelperCallback = scanHelperCallback;
        setOnScanListener(mOnScanListener, scanHelperCallback);
    }

    /**
     * 取消注册扫描结果回调
     */
    @NotProguard
    public void releaseScanListener() {
        // The stored copies and the camera agent's listeners are both cleared.
        mOnScanListener = null;
        mScanHelperCallback = null;
        setOnScanListener(null, null);
    }

    /**
     * 打开闪光灯后暂停解码 2 秒的订阅
     */
    private Disposable mDecodeDelaySubscribe;

    /**
     * Turning the flash on pauses decoding when the timer is subscribed. Decoding resumes when the
     * two-second timer completes on the main thread or when the subscription is disposed. Example:
     * on at 0 s pauses; at 2 s decodeReset runs. Turning the flash off while that timer is pending
     * resumes decoding at once and disposes the timer. The returned state comes from
     * Scan.switchFlashlight, which also stores it for isOpenFlashlight.
     */
    @Override
    @NotProguard
    public boolean switchFlashlight(final boolean isOpenFlashlight) {
        if (isOpenFlashlight) {
            // The timer is set up before the camera call at the end of this method, so decoding is
            // already paused when the flash turns on.
            mDecodeDelaySubscribe = Observable
                    .timer(2, TimeUnit.SECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            decodePause();
                        }
                    }).doFinally(new Action() {
                        @Override
                        public void run() throws Exception {
                            decodeReset();
                        }
                    }).subscribe();
        } else {
            // True when no timer was started or it has already completed or been disposed. In that
            // case, turning the flash off leaves the decoder state untouched.
            boolean noPendingDelay = mDecodeDelaySubscribe == null || mDecodeDelaySubscribe.isDisposed();
            if (!noPendingDelay) {
                decodeReset();
                if (mDecodeDelaySubscribe != null) {
                    mDecodeDelaySubscribe.dispose();
                }
            }
        }
        return super.switchFlashlight(isOpenFlashlight);
    }

    /**
     * Maps the three known mode constants onto the matching setter, which also writes the static
     * DecodeConstant.decodeMode. Any other value falls back to trace mode, yet the argument is
     * returned unchanged. Example: setScanMode(99) selects DECODE_MODE_TRACE and returns 99.
     */
    @Override
    @NotProguard
    public int setScanMode(int scanMode) {

        if (mScanOpenerationIml == null) return scanMode;

        switch (scanMode) {
            case DecodeConstant.DECODE_MODE_TRACE:

                mScanOpenerationIml.setDecodeModeZero();
                break;

            case DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING:

                mScanOpenerationIml.setDecodeModeOne();
                break;

            case DecodeConstant.DECODE_MODE_QR:

                mScanOpenerationIml.setDecodeModeTwo();
                break;

            default:

                mScanOpenerationIml.setDecodeModeZero();
                break;
        }

        return scanMode;
    }

    public void setLocationInfoForced(boolean isForced) {
        mScanOpenerationIml.setLocationForced(isForced);
    }

    public void setNewScanFunctionEnable(boolean isEnable) {
        mScanOpenerationIml.setNewScanFunction(isEnable);
    }

    @Override
    @NotProguard
    public void setLocationDetails(ScanLocationInfo scanLocationInfo) {
        // Stores the location in the static Constants.sScanLocationInfo, replacing any earlier
        // value.
        if (mAdditionScatteredMessage != null)
            mAdditionScatteredMessage.setLocationDetails(scanLocationInfo);
    }

    @Override
    @NotProguard
    public void setUserName(String userName) {
        // mAdditionScatteredMessage is assigned at construction and never reassigned here, so the
        // delegate path runs. That path writes the same static field and also updates its own
        // UserInfo.
        if (mAdditionScatteredMessage != null)
            mAdditionScatteredMessage.setUserName(userName);

        else Constants.AppInfo.userName = userName;
    }

    /**
     * Overwrites the static app fields. appInfo must not be null, because its getters are called
     * directly.
     */
    @Override
    public void setAppInfo(AppInfo appInfo) {
        mAdditionScatteredMessage.setAppInfo(appInfo);
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo) {
        mAdditionScatteredMessage.setPhoneInfo(phoneInfo);
    }

    /**
     * Builds a ScreenInfo from the overlay view and the texture view and forwards it through
     * setScreenInfo to the decoder's preview info.
     */
    public void setPreviewAssist(View mView, TextureView textureView) {
        if (mPreviewAssist == null) return;
        setScreenInfo(mPreviewAssist.buildScreenInfo(mView, textureView));
    }

    /**
     * 当前扫码模式
     */
    @NotProguard
    public ScanType getCurrentScanType() {
        return ImageDecode1.getInstance().getScanType();
    }

    /**
     * 按 Constants.CURRENT_CAMERA_ZOOM 设置相机缩放
     */
    @NotProguard
    public void zoomByConstants() {
        // Uses the Scan version of zoomCamera, which does nothing before init has created the
        // camera agent.
        zoomCamera();
    }

    // 是否使用华为HMS扫码引擎（本SDK未集成该引擎，二维码始终由ZXing解码）
    private boolean mHMSScanKitEnable = false;
    // 二维码模式下是否自动缩放
    private boolean mQRCodeAutoZoomEnable = false;

    @NotProguard
    public void setHMSScanKitEnable(boolean isEnable) {
        mHMSScanKitEnable = isEnable;
    }

    @NotProguard
    public void setQRCodeAutoZoomEnable(boolean isEnable) {
        mQRCodeAutoZoomEnable = isEnable;
    }

    public boolean isAuthorization() {
        return SDKManager.getInstance().checkAuthStatus();
    }
}
