/*
 * Defines what a camera back end offers the scanner: setup with scan listeners, opening onto a
 * TextureView preview, closing, flashlight, zoom, refocus, pausing and resuming the preview,
 * taking a photo, and reporting its current settings. CameraManage implements it by forwarding
 * each call to whichever back end initDevice created, so initDevice must come before the other
 * calls. The nested CameraParameter carries a snapshot of the open camera's API name, id, preview
 * size, zoom and raw driver parameters.
 */
package com.priberio.decode.camera;

import android.app.Activity;
import android.graphics.Rect;
import android.view.TextureView;

import java.util.Map;

import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;

public interface CameraAgent {

    /**
     * Three preset sizes that all have the 4:3 shape of 1600×1200, at about 1.92, 6.75 and 18.75
     * million pixels. Interface fields are implicitly public static final, so every implementer
     * shares these same Rect instances.
     */
    Rect SMALL_RECT = new Rect(0, 0, 1600, 1200);
    Rect MEDIUM_RECT = new Rect(0, 0, 3000, 2250);
    Rect LARGE_RECT = new Rect(0, 0, 5000, 3750);

    /**
     * 初始化相机设备
     */
    void initDevice(OnScanListener scanListener, ScanHelperCallback callback);

    /**
     * 打开相机设备
     *
     * @param activity      当前Activity
     * @param textureView   预览View
     */
    void openDevice(Activity activity, TextureView textureView);

    /**
     * 关闭相机设备
     */
    void closeDevice();

    /**
     * 打开关闭手电筒
     *
     * @param isTurnOn 是否打开
     * @return 结果
     */
    boolean switchFlashlight(boolean isTurnOn);

    /**
     * 设置扫码监听
     *
     * @param onScanListener 扫码监听
     */
    void setOnScanListener(OnScanListener onScanListener, ScanHelperCallback callback);

    /**
     * 伸缩相机焦距
     */
    void zoomCamera();

    /**
     * 相机重新设置对焦
     */
    void refocus(float x, float y);

    /**
     * 暂停预览（相机保持打开）
     */
    void stopPreview();

    /**
     * 恢复预览
     */
    void resumePreview();

    /**
     * 拍照
     */
    void takePhoto();

    /**
     * 获取当前相机参数，相机未打开时为 null
     */
    CameraParameter getCameraParameter();

    /**
     * The open camera's settings as shown on the camera config screen.
     */
    class CameraParameter {
        // Camera1 / Camera2
        private String cameraApi;
        /**
         * The camera's id, kept as text.
         */
        private String cameraId;
        /**
         * The preview width and height in pixels. As int fields they read 0 until a back end sets
         * them.
         */
        private int previewWidth;
        private int previewHeight;
        /**
         * The zoom value as stored by the back end; it is 0 until it is set.
         */
        private int zoom;
        // 相机驱动给出的全部参数
        private Map<String, String> parameters;

        public String getCameraApi() {
            return cameraApi;
        }

        public void setCameraApi(String cameraApi) {
            this.cameraApi = cameraApi;
        }

        public String getCameraId() {
            return cameraId;
        }

        public void setCameraId(String cameraId) {
            this.cameraId = cameraId;
        }

        public int getPreviewWidth() {
            return previewWidth;
        }

        public void setPreviewWidth(int previewWidth) {
            this.previewWidth = previewWidth;
        }

        public int getPreviewHeight() {
            return previewHeight;
        }

        public void setPreviewHeight(int previewHeight) {
            this.previewHeight = previewHeight;
        }

        public int getZoom() {
            return zoom;
        }

        public void setZoom(int zoom) {
            this.zoom = zoom;
        }

        /**
         * Returns the stored map reference itself, so changes a caller makes to it show through
         * this object.
         */
        public Map<String, String> getParameters() {
            return parameters;
        }

        public void setParameters(Map<String, String> parameters) {
            this.parameters = parameters;
        }
    }
}
