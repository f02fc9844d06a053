/*
 * Receives Camera2 ImageReader frames, copies the first plane's bytes into a reused buffer and
 * passes every tenth frame to the shared ImageDecode1 decoder. The size, crop rectangle, strides
 * and data go into one Camera2Info wrapped in a CameraInfo built in the constructor, so the
 * decoder always gets the same objects. As in the Camera1 callback, a two-second RxJava timer
 * started at construction must complete before any frame is decoded. A scan listener must also be
 * set. Any exception while reading a frame is printed and that frame is skipped.
 */
package com.priberio.decode.camera.callback;

import android.media.Image;
import android.media.ImageReader;

import com.priberio.decode.camera.callback.info.Camera2Info;
import com.priberio.decode.camera.callback.info.CameraInfo;
import com.priberio.decode.camera.v2.Camera2Manager;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.nio.ByteBuffer;
import java.util.concurrent.TimeUnit;

public class ImageCaptureListener implements ImageReader.OnImageAvailableListener {

    private String TAG = "ImageCaptureListener";

    private Camera2Manager manager;

    private OnScanListener scanListener;
    private ScanHelperCallback callback;


    private Disposable disposable;

    /**
     * Counts frames since the last candidate for decoding, and goes back to 0 on each tenth.
     */
    private int frameCount;

    /**
     * Allocated once from the first frame's plane size and then reused. buffer.get fills exactly
     * its length, so a later plane with fewer remaining bytes throws BufferUnderflowException,
     * which the catch below handles.
     */
    private byte[] frameData;

    private CameraInfo cameraInfo;
    private Camera2Info camera2Info;

    public ImageCaptureListener(Camera2Manager manager, OnScanListener scanListener, ScanHelperCallback callback) {
        this.manager = manager;
        this.scanListener = scanListener;
        this.callback = callback;

        initInfo();
    }

    private void initInfo() {
        cameraInfo = new CameraInfo();
        camera2Info = new Camera2Info();
        cameraInfo.setCamera2Info(camera2Info);

        // decoding starts only once this two-second delay has completed
        disposable = Observable
                .timer(2L, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe();

    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        try {
            Image image = imageReader.acquireNextImage();

            int width = image.getWidth();
            int height = image.getHeight();

            Image.Plane[] planes = image.getPlanes();

            // Only plane 0 is copied; the other planes are never read.
            Image.Plane plane = planes[0];
            final int rowStride = plane.getRowStride();
            int pixelStride = plane.getPixelStride();

            ByteBuffer buffer = plane.getBuffer();

            if (frameData == null) {
                frameData = new byte[buffer.remaining()];
            }
            buffer.get(frameData);

            camera2Info.setHeight(height);
            camera2Info.setWidth(width);
            camera2Info.setCropRect(image.getCropRect());
            camera2Info.setData(frameData);
            camera2Info.setPixelStride(pixelStride);
            camera2Info.setRowStride(rowStride);
            // Closing the Image right after the copy hands it back to the reader; from here on
            // only the frameData copy is used.
            image.close();

            // only every tenth frame is handed to the decoder
            frameCount++;
            // Every frame is still copied above, but only the tenth is checked for decoding.
            // Counts 1 to 9 return here, and count 10 goes on and is reset to 0.
            if (frameCount % 10 != 0) {
                return;
            }

            // The counter is reset before the listener and timer check, so a tenth frame rejected
            // there waits another ten frames.
            frameCount = 0;
            if (scanListener != null && disposable != null && disposable.isDisposed()) {
                // false marks the Camera2 path, against true from the Camera1 callback.
                ImageDecode1.getInstance().startDecode(false, manager, cameraInfo, scanListener, callback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setCallbacks(OnScanListener scanListener, ScanHelperCallback callback) {
        this.scanListener = scanListener;
        this.callback = callback;
    }
}
