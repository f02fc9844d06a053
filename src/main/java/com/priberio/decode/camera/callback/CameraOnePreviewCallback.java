/*
 * Receives Camera1 preview frames and hands them to the shared ImageDecode1 decoder. For each
 * frame, the bytes and the manager's current preview size are written into one reused
 * CameraOneInfo, which is wrapped in a CameraInfo built once in the constructor. A two-second
 * RxJava timer started at construction holds decoding back: frames reach the decoder only after
 * that timer has completed and its disposable reports disposed. setCallbacks swaps the listener
 * and the callback for later frames.
 */
package com.priberio.decode.camera.callback;

import android.hardware.Camera;

import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.callback.info.CameraOneInfo;
import com.priberio.decode.camera.v1.CameraOneManager;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class CameraOnePreviewCallback implements Camera.PreviewCallback {

    private static final String TAG = "CameraOnePreviewCallback";

    private CameraOneManager manager;

    private Disposable disposable;
    private OnScanListener scanListener;
    private ScanHelperCallback callback;

    private CameraInfo cameraInfo;
    private CameraOneInfo cameraOneInfo;

    public CameraOnePreviewCallback(CameraOneManager manager, OnScanListener scanListener, ScanHelperCallback callback) {
        this.manager = manager;
        this.scanListener = scanListener;
        this.callback = callback;
        initInfo();
    }

    /**
     * Links the two info objects once, so every frame only has to refill cameraOneInfo.
     */
    private void initInfo() {
        cameraInfo = new CameraInfo();
        cameraOneInfo = new CameraOneInfo();
        cameraInfo.setOneInfo(cameraOneInfo);

        // decoding starts only once this two-second delay has completed
        disposable = Observable
                .timer(2L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe();

    }

    public void setCallbacks(OnScanListener scanListener, ScanHelperCallback callback) {
        this.scanListener = scanListener;
        this.callback = callback;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // With no manager there is no preview size to read, so the frame is dropped.
        if (manager == null) return;

        Camera.Size previewSize = manager.getPreviewSize();
        // The same objects are overwritten on every frame, and the decoder always receives this
        // one CameraInfo rather than a copy.
        cameraOneInfo.setHeight(previewSize.height);
        cameraOneInfo.setWidth(previewSize.width);
        cameraOneInfo.setData(data);
        // Before the timer completes, about two seconds after construction, frames are stored here
        // but never decoded.
        if (disposable != null && disposable.isDisposed()) {
            // true is passed on this Camera1 path, while ImageCaptureListener passes false.
            ImageDecode1.getInstance().startDecode(true,
                    manager, cameraInfo, scanListener, callback);
        }
    }
}
