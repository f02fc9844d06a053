/*
 * Base class that owns one CameraAgent, created as a CameraManage on the first initDevice call,
 * and forwards camera operations to it. Every method other than initDevice does nothing, or
 * returns false or null, while the agent is absent, so calls made before initDevice are ignored
 * rather than failing. It keeps the flash state from the last switchFlashlight call and leaves
 * scan mode selection to subclasses.
 */
package com.priberio.decode.scan;

import android.app.Activity;
import android.view.TextureView;

import com.priberio.decode.camera.CameraAgent;
import com.priberio.decode.camera.CameraManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.decode.scan.scaninterface.ScanInterface;

/**
 * <pre>
 *     desc   :
 *            扫描控制类    用于扫描引擎的初始化 结果显示
 * </pre>
 */
public abstract class Scan implements CameraAgent, ScanInterface {

    /**
     * Set only by switchFlashlight and false until that method is first called.
     */
    private boolean mFlashlightState = false;

    private CameraAgent mCameraAgent;

    public Scan() {
    }

    /**
     * 初始化相机和扫描引擎
     *
     * @param onScanListener
     */

    public void initDevice(OnScanListener onScanListener, ScanHelperCallback scanHelperCallback) {

        // A repeated initDevice call reuses the existing agent and only initialises it again with
        // the new listeners.
        if (mCameraAgent == null) {
            mCameraAgent = new CameraManage();
        }

        mCameraAgent.initDevice(onScanListener, scanHelperCallback);
    }


    /**
     * 设置扫描结果监听
     *
     * @param onScanListener
     */
    public void setOnScanListener(OnScanListener onScanListener, ScanHelperCallback scanHelperCallback) {
        if (mCameraAgent != null) {
            mCameraAgent.setOnScanListener(onScanListener, scanHelperCallback);
        }
    }


    /********************************** 打开扫描控制********************************/
    /**
     * 设置设备并开启
     *
     * @param mActivity     Activity
     * @param mTextureView  获取预览界面
     */
    public void openDevice(Activity mActivity, TextureView mTextureView) {
        if (mCameraAgent != null) {
            mCameraAgent.openDevice(mActivity, mTextureView);
        }
    }


    public void closeDevice() {
        if (mCameraAgent != null) mCameraAgent.closeDevice();
    }


    /********************************** 功能设置接口********************************/


    /**
     * 开关闪光灯
     *
     * @param isOpenFlashlight  是否打开照明 true打开 false关闭
     * @return 闪光灯当前状态，无相机时为 false
     */
    public boolean switchFlashlight(boolean isOpenFlashlight) {
        // Without an agent the stored state is forced to false, so isOpenFlashlight then reports
        // the flash as off.
        if (mCameraAgent != null) mFlashlightState = mCameraAgent.switchFlashlight(isOpenFlashlight);
        else mFlashlightState = false;
        return mFlashlightState ;
    }

    /**
     * 相机放大
     */
    @Override
    public void zoomCamera() {
        if (mCameraAgent != null) {
            mCameraAgent.zoomCamera();
        }
    }


    /**
     * 相机重新对焦
     *
     */
    @Override
    public void refocus(float x,float y) {
        if (mCameraAgent != null) {
            mCameraAgent.refocus(x,y);
        }
    }



    @Override
    public void stopPreview() {
        if (mCameraAgent != null) {
            mCameraAgent.stopPreview();
        }
    }

    @Override
    public void resumePreview() {
        if (mCameraAgent != null) {
            mCameraAgent.resumePreview();
        }
    }

    @Override
    public void takePhoto() {
        if (mCameraAgent != null) {
            mCameraAgent.takePhoto();
        }
    }

    @Override
    public CameraParameter getCameraParameter() {
        // Returns null before initDevice has created the agent, so callers must check the result.
        return mCameraAgent != null ? mCameraAgent.getCameraParameter() : null;
    }

    public boolean isOpenFlashlight(){
        return mFlashlightState;
    }


    /**
     * 设置扫码模式
     *
     * @return 设置的模式
     */
    public abstract int setScanMode(int mode);

}
