/*
 * Picks a concrete camera back end and forwards every CameraAgent call to it. initDevice creates
 * Camera2Manager when the SDK level is at least Lollipop and CameraConfiguration.isUseCamera2 is
 * set, and creates CameraOneManager otherwise, then initialises it. Every other method checks for
 * a null agent first. Calls made before initDevice therefore do nothing, return false or return
 * null.
 */
package com.priberio.decode.camera;

import android.app.Activity;
import android.os.Build;
import android.view.TextureView;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.camera.v1.CameraOneManager;
import com.priberio.decode.camera.v2.Camera2Manager;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.log.LogUtil;

public class CameraManage implements CameraAgent {

    private static String TAG = "CameraManage";

    /**
     * Set only in initDevice, which builds a new back end on each call.
     */
    private CameraAgent agent;

    /**
     * 初始化相机设备
     */
    @Override
    public void initDevice(OnScanListener scanListener, ScanHelperCallback callback) {

        // Both conditions must hold. For example, on API 21 with isUseCamera2 false, Camera1 is
        // chosen.
        if (SystemUtil.getSDKVersion() >= Build.VERSION_CODES.LOLLIPOP && CameraConfiguration.isUseCamera2) {
            agent = new Camera2Manager();
            LogUtil.i(TAG, "--------------------Camera2------------------------------------");

        } else {
            agent = new CameraOneManager();
            LogUtil.i(TAG, "--------------------Camera1------------------------------------");
        }

        // Listeners reach the back end here; setOnScanListener can swap them later.
        agent.initDevice(scanListener, callback);
    }

    /**
     * 打开相机设备
     */
    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        if (agent != null) {
            agent.openDevice(activity, textureView);
        }
    }

    /**
     * 关闭相机设备
     */
    @Override
    public void closeDevice() {
        if (agent != null) {
            // The flashlight is switched off before the close, so the light does not stay in its
            // on state.
            agent.switchFlashlight(false);
            agent.closeDevice();
        }
    }

    /**
     * 打开关闭手电筒
     * 
     * @param isTurnOn 是否打开
     * @return result
     */
    @Override
    public boolean switchFlashlight(boolean isTurnOn) {
        // The short-circuit gives false when there is no back end; otherwise it returns the back
        // end's own result.
        return agent != null && agent.switchFlashlight(isTurnOn);
    }

    /**
     * 设置扫码监听
     *
     * @param onScanListener 扫码监听
     */
    @Override
    public void setOnScanListener(OnScanListener onScanListener, ScanHelperCallback callback) {
        if (agent != null) {
            agent.setOnScanListener(onScanListener, callback);
        }
    }

    /**
     * 伸缩相机焦距
     */
    @Override
    public void zoomCamera() {
        if (agent != null) {
            agent.zoomCamera();
        }
    }

    @Override
    public void refocus(float x, float y) {
        if (agent != null) {
            agent.refocus(x, y);
        }
    }

    @Override
    public void stopPreview() {
        if (agent != null) {
            agent.stopPreview();
        }
    }

    @Override
    public void resumePreview() {
        if (agent != null) {
            agent.resumePreview();
        }
    }

    @Override
    public void takePhoto() {
        if (agent != null) {
            agent.takePhoto();
        }
    }

    @Override
    public CameraParameter getCameraParameter() {
        // Null before initDevice and, per the interface, while the camera is closed.
        return agent != null ? agent.getCameraParameter() : null;
    }

}
