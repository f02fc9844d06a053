/*
 * Drives a back-facing camera through the Camera2 API for code scanning. openDevice waits for the
 * TextureView surface, then openCamera picks a camera and sizes. The state callback builds one
 * capture session whose repeating request streams each preview frame both to the view and to a
 * one-image YUV ImageReader feeding captureListener. Camera callbacks run on a background
 * HandlerThread, while the focus-reset timers fire on the main thread, and both sides edit the
 * shared previewBuilder and captureSession. A one-permit semaphore is taken before each open and
 * returned by the state callback, so closeDevice waits for a pending open before teardown.
 */
package com.priberio.decode.camera.v2;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.priberio.decode.camera.CameraAgent;
import com.priberio.decode.camera.callback.ImageCaptureListener;
import com.priberio.decode.camera.compare.Camera2PreviewSizeComparator;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.listener.ScanHelperCallback;
import com.priberio.lib.utils.toast.ToastUtil;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Registered as the TextureView's surface listener only when the surface is not yet available at
 * openDevice time; the CameraAgent methods are its public entry points.
 */
public class Camera2Manager implements TextureView.SurfaceTextureListener, CameraAgent {
    private static String logTag = Camera2Manager.class.getName();
    /**
     * 打开和关闭相机时使用的锁
     */
    private Semaphore cameraOpenLock = new Semaphore(1);
    /**
     * Thread and handler are recreated on each openCamera call and discarded by
     * stopBackgroundThread; camera callbacks and the ImageReader listener are delivered on this
     * thread.
     */
    private HandlerThread backgroundThread;
    private Handler backgroundHandler;
    private Activity activity;
    /**
     * Set at the end of configureCameraOutputs to the first camera that passed its checks, then
     * used by openCamera and reported by getCameraParameter.
     */
    private String cameraId;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private CaptureRequest.Builder previewBuilder;
    /**
     * 创建{@link CameraCaptureSession}需要捕获图片的{@link Surface}。
     */
    private ImageReader imageReader;

    /**
     * Pending timers that return focus to continuous mode after a tap focus or a whole-frame
     * focus; while meteringResetTimer is live, runAutoFocusWithReset does nothing.
     */
    private Disposable meteringResetTimer;
    private Disposable focusResetTimer;

    /**
     * 预览请求，重新开始预览时复用
     */
    private CaptureRequest previewRequest;
    /**
     * Overwritten for every camera examined in configureCameraOutputs; updateZoomRegion,
     * mapPointToSensorRect and getCameraParameter read it afterwards.
     */
    private CameraCharacteristics characteristics;
    /**
     * 相机传感器的方向
     */
    private int sensorOrientation;
    /**
     * Source of the preview SurfaceTexture and of the measured size that drives preview-size
     * selection, layout adjustment and touch mapping.
     */
    private AutoFitTextureView textureView;

    // 预览尺寸的面积上下限（4:3，1600x1200 至 5000x3750）
    public static final Rect MIN_PREVIEW_SIZE = CameraAgent.SMALL_RECT;
    public static final Rect MAX_PREVIEW_SIZE = CameraAgent.LARGE_RECT;

    public Camera2Manager() {}

    /**
     * Reached when openDevice found no surface yet; the camera is opened with the size reported
     * here.
     */
    @TargetApi(21)
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(width, height);
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself after this callback;
     * the camera is not closed here, closeDevice handles that.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    /**
     * Runs for every new frame; once previewSize is chosen it keeps the buffer at the preview
     * resolution, and before that it does nothing.
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // 对当前SurfaceTexture设置缓存大小
        if (previewSize != null)
            surface.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    /**
     * Built in initDevice and attached to the ImageReader in createPreviewSession, so initDevice
     * has to run before the session is created for frames to reach the scan callbacks.
     */
    private ImageCaptureListener captureListener;

    @Override
    public void initDevice(OnScanListener listener, ScanHelperCallback scanHelperCb) {
        captureListener = new ImageCaptureListener(this, listener, scanHelperCb);
    }

    /**
     * 打开设备
     * @param activity
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void openDevice(Activity activity, TextureView textureView) {
        // Debug-only toast naming the camera API in use.
        if (SDKConfig.isShowLog) {
            ToastUtil.show(activity, "Camera2");
        }
        this.activity = activity;
        this.textureView = (AutoFitTextureView) textureView;

        // With a ready surface the camera opens at once; otherwise onSurfaceTextureAvailable opens
        // it later. The cast above throws if the view is not an AutoFitTextureView.
        if (this.textureView.isAvailable()) {
            openCamera(this.textureView.getWidth(), this.textureView.getHeight());
        } else {
            this.textureView.setSurfaceTextureListener(this);
        }
    }

    /**
     * The session, device and reader are closed before the background thread that carries their
     * callbacks is stopped.
     */
    @Override
    public void closeDevice() {
        closeCameraDevice();
        stopBackgroundThread();
    }

    /**
     * 应从相机接收到的原生方向转换为JPEG方向。
     */
    private static final SparseIntArray rotationDegrees = new SparseIntArray();

    static {
        // Looked up by getJpegOrientation with the current display rotation.
        rotationDegrees.append(Surface.ROTATION_0, 90);
        rotationDegrees.append(Surface.ROTATION_90, 0);
        rotationDegrees.append(Surface.ROTATION_180, 270);
        rotationDegrees.append(Surface.ROTATION_270, 180);
    }

    /**
     * Each call creates a fresh thread; the Handler bound to its Looper is what the open call,
     * session requests and image listener are given.
     */
    private void startBackgroundThread() {
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    // ================================================================================================================ //
    // ================================== ↓↓↓ 打开摄像头 ↓↓↓ ================================================== //
    // ================================================================================================================ //

    /**
     * 打开相机设备并开始预览
     *
     * @param width   The width of available size for camera preview
     * @param height  The height of available size for camera preview
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @SuppressLint("MissingPermission")
    private void openCamera(int width, int height) {
        // Started first because backgroundHandler is handed to manager.openCamera below and later
        // to the session requests.
        startBackgroundThread();

        final CameraManager manager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        // Sets cameraId, previewSize and imageReader as side effects before the open below uses
        // cameraId.
        configureCameraOutputs(manager, width, height);
        boolean locked = false;
        try {
            // 确保相机没有被关闭
            if (!cameraOpenLock.tryAcquire(3000, TimeUnit.MILLISECONDS)) {
                // A permit still held by an earlier open or close after 3000 ms abandons this
                // open; the exception is caught below.
                throw new RuntimeException("Time out waiting to lock camera opening.");
            }
            // Recorded so the catch returns a permit only when this call actually took one.
            locked = true;
            // 开始加载（并没有权限检测）
            manager.openCamera(cameraId, stateCallback, backgroundHandler);
        } catch (Exception e) {
            // An open that throws gets no state callback to return the permit, so it is returned
            // here; closeCameraDevice would otherwise wait for it forever.
            if (locked) cameraOpenLock.release();
            e.printStackTrace();
        }
    }

    /**
     * 设置与相机预览的尺寸有关的class成员
     *
     * @param width  The width of available size for camera preview
     * @param height The height of available size for camera preview
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void configureCameraOutputs(CameraManager manager, int width, int height) {
        try {
            // Cameras are tried in the order the manager lists them; the first that is not
            // front-facing and has a stream configuration map is configured and the method
            // returns, so later cameras are not examined.
            for (String camera : manager.getCameraIdList()) {

                CameraCharacteristics characteristics = manager.getCameraCharacteristics(camera);
                // Stored before the checks, so after the loop characteristics holds the last
                // camera examined; on the early return that is the chosen camera.
                this.characteristics = characteristics;
                // 本扫码部分不会使用前置摄像头
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) {
                    continue;
                }

                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                if (map == null) {
                    continue;
                }

                //noinspection ConstantConditions
                int displayRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                // Unboxed directly, so a camera without SENSOR_ORIENTATION throws a
                // NullPointerException and the catch below ends the search.
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                boolean swappedDimensions = false;

                // Width and height are swapped when display and sensor are a quarter turn apart,
                // e.g. ROTATION_0 with a 90-degree sensor, so the view is compared in the sensor's
                // landscape orientation.
                switch (displayRotation) {
                    case Surface.ROTATION_0:
                    case Surface.ROTATION_180:
                        if (sensorOrientation == 90 || sensorOrientation == 270) {
                            swappedDimensions = true;
                        }
                        break;
                    case Surface.ROTATION_90:
                    case Surface.ROTATION_270:
                        if (sensorOrientation == 0 || sensorOrientation == 180) {
                            swappedDimensions = true;
                        }
                        break;
                    default:
                        Log.e(logTag, "Display rotation is invalid: " + displayRotation);
                }

                // Uses the measured size; after swapping, a 1080x1920 view counts as 1920 wide and
                // 1080 high.
                int rotatedPreviewWidth = textureView.getMeasuredWidth();
                int rotatedPreviewHeight = textureView.getMeasuredHeight();

                if (swappedDimensions) {
                    int swap = rotatedPreviewHeight;
                    rotatedPreviewHeight = rotatedPreviewWidth;
                    rotatedPreviewWidth = swap;
                }

                // Sizes the sensor can stream into a SurfaceTexture; a size configured in
                // Constants takes precedence and must match one exactly, otherwise
                // chooseOptimalPreviewSize picks one.
                Size[] sizes = map.getOutputSizes(SurfaceTexture.class);
                // 尝试配置宽高
                if (Constants.CONFIG_CAMERA_PREVIEW_SIZE != null) {
                    previewSize = chooseMatchingSize(sizes, Constants.CONFIG_CAMERA_PREVIEW_SIZE);
                } else {
                    // 从设备支持的分辨率中选取最优解
                    previewSize = Camera2Manager.this.chooseOptimalPreviewSize(sizes, rotatedPreviewWidth, rotatedPreviewHeight);
                }

                // 获取一个最合适的解码分辨率
                Size bestSize = chooseSizeByAspectRatio(map.getOutputSizes(ImageFormat.YUV_420_888), previewSize.getWidth(), previewSize.getHeight());
                // maxImages 1 means the reader holds a single frame, so each image has to be
                // closed before the next can be acquired. The decode size shares the preview's
                // aspect where possible.
                this.imageReader = ImageReader.newInstance(bestSize.getWidth(), bestSize.getHeight(), ImageFormat.YUV_420_888, 1);

                // ratio is preview width over height while currentRatio is view height over width,
                // because the preview size is landscape and the view is upright. With a 1920x1080
                // preview, ratio is about 1.778, so a 1080-wide view gets a height of 1920; an
                // exact float match leaves the layout alone.
                float ratio = previewSize.getWidth() * 1.0f / (previewSize.getHeight() * 1.0f);

                float currentRatio = textureView.getMeasuredHeight() * 1.0f / (textureView.getMeasuredWidth() * 1.0f);
                // 宽高比不一致时按预览比例调整textureView的高度
                if (ratio != currentRatio) {
                    float newHeight = textureView.getMeasuredWidth() * ratio;
                    ViewGroup.LayoutParams params = this.textureView.getLayoutParams();
                    params.height = Math.round(newHeight);
                    this.textureView.setLayoutParams(params);
                }
                // Set only after the sizes and layout are done, then the search ends.
                cameraId = camera;
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 与设置的摄像头预览完全匹配
     * <p>
     *
     * @param sizes             可用的预览的大小。
     * @param configCameraSize  要配置的预览的大小
     */
    private Size chooseMatchingSize(Size[] sizes, Size configCameraSize) {
        // Linear search for equal width and height; on a miss a toast is shown and the largest
        // supported size, by the comparator's ordering, is returned instead.
        for (Size size : sizes) {
            if (size.getWidth() == configCameraSize.getWidth() && size.getHeight() == configCameraSize.getHeight()) {
                return size;
            }
        }
        ToastUtil.show(this.textureView.getContext(), "暂未完全兼容该设备");
        return Collections.max(Arrays.asList(sizes), new Camera2PreviewSizeComparator());
    }

    /**
     * 从支持的大小中选择最优的预览大小：宽高比与TextureView相近，
     * 且面积在限定范围内的最大尺寸。
     *
     * @param choices           在设备上支持的预览大小
     * @param textureViewWidth  TextureView的宽度
     * @param textureViewHeight TextureView的高度
     * @return 最优的预览size
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private Size chooseOptimalPreviewSize(Size[] choices, int textureViewWidth, int textureViewHeight) {
        // Three passes, each limited to sizes whose area lies between MIN_PREVIEW_SIZE and
        // MAX_PREVIEW_SIZE: aspect within 5% of the view, then exactly 4:3, then any non-square
        // size. The first non-empty pass returns its maximum by the comparator; if all are empty a
        // toast is shown and the largest size overall is returned.
        Camera2PreviewSizeComparator comparator = new Camera2PreviewSizeComparator();

        float ratio = textureViewWidth * 1.0f / (textureViewHeight * 1.0f);

        // Tolerance scales with the ratio: for a 1920x1080 view, ratio 1.778 and error 0.089, so
        // 1920x1080 passes while 1440x1080 at 1.333 does not.
        float error = ratio * 0.05f;
        // 首先，尝试查找支持的尺寸与TextureView中的尺寸精确匹配。如果没有精确的就尝试一个非常接近的。
        List<Size> bigEnoughExactly = new ArrayList<>();

        for (Size option : choices) {
            float optionRatio = option.getWidth() * 1.0f / (option.getHeight() * 1.0f);
            if (ratio == optionRatio || Math.abs(ratio - optionRatio) <= error) {
                if (option.getWidth() * option.getHeight() >= MIN_PREVIEW_SIZE.width() * MIN_PREVIEW_SIZE.height() && option.getWidth() * option.getHeight() <= MAX_PREVIEW_SIZE.width() * MAX_PREVIEW_SIZE.height()) {
                    bigEnoughExactly.add(option);
                }
            }
        }

        if (bigEnoughExactly.size() > 0) {
            return Collections.max(bigEnoughExactly, comparator);
        }

        List<Size> fourThreeSizes = new ArrayList<>();
        for (Size option : choices) {
            // Float division is correctly rounded, so every exact 4:3 size such as 1600x1200
            // compares equal to 4f/3.
            if (option.getWidth() * 1.0f / (option.getHeight() * 1.0f) == 4 * 1.0f / 3) {
                if (option.getWidth() * option.getHeight() >= MIN_PREVIEW_SIZE.width() * MIN_PREVIEW_SIZE.height() && option.getWidth() * option.getHeight() <= MAX_PREVIEW_SIZE.width() * MAX_PREVIEW_SIZE.height()) {
                    fourThreeSizes.add(option);
                }
            }
        }
        if (fourThreeSizes.size() > 0) {
            return Collections.max(fourThreeSizes, comparator);
        }

        List<Size> nonSquareSizes = new ArrayList<>();
        for (Size option : choices) {
            // 4 * 1.0f / 4 is 1, so this pass drops only square sizes.
            if (option.getWidth() * 1.0f / (option.getHeight() * 1.0f) != 4 * 1.0f / 4) {
                if (option.getWidth() * option.getHeight() >= MIN_PREVIEW_SIZE.width() * MIN_PREVIEW_SIZE.height() && option.getWidth() * option.getHeight() <= MAX_PREVIEW_SIZE.width() * MAX_PREVIEW_SIZE.height()) {
                    nonSquareSizes.add(option);
                }
            }
        }
        if (nonSquareSizes.size() > 0) {
            return Collections.max(nonSquareSizes, comparator);
        }
        ToastUtil.show(this.textureView.getContext(), "暂未完全兼容该设备");
        // Reached when no size falls within the area bounds; chooseMatchingSize falls back the
        // same way.
        return Collections.max(Arrays.asList(choices), comparator);
    }

    @TargetApi(21)
    private static Size chooseSizeByAspectRatio(Size[] sizes, int width, int height) {
        // Integer arithmetic: a size matches when its width equals its height times the preview
        // width divided by the preview height, truncated. For a 1920x1080 preview, 1280x720 gives
        // 720*1920/1080 = 1280 and matches. Matches must also lie within the area bounds; with
        // none, the largest size overall is used whatever its aspect.
        Camera2PreviewSizeComparator comparator = new Camera2PreviewSizeComparator();

        // 筛选与给定宽高比相同的分辨率
        List<Size> sameRatioSizes = new ArrayList<>();
        for (Size option : sizes) {
            if (option.getWidth() == option.getHeight() * width / height) {
                if (option.getWidth() * option.getHeight() >= MIN_PREVIEW_SIZE.width() * MIN_PREVIEW_SIZE.height() && option.getWidth() * option.getHeight() <= MAX_PREVIEW_SIZE.width() * MAX_PREVIEW_SIZE.height()) {
                    sameRatioSizes.add(option);
                }
            }
        }

        if (sameRatioSizes.size() > 0) {
            return Collections.max(sameRatioSizes, comparator);
        }

        return Collections.max(Arrays.asList(sizes), comparator);
    }

    // ================================================================================================================ //
    // ================================== ↑↑↑ 打开摄像头 ↑↑↑ ================================================== //
    // ================================================================================================================ //

    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {

        // Runs on the background thread because openCamera passed backgroundHandler; each of these
        // three callbacks returns the permit openCamera took.
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // 设备打开时唤醒相机实例
            cameraOpenLock.release();
            // Stored before createPreviewSession, which reads cameraDevice to build the request
            // and the session.
            Camera2Manager.this.cameraDevice = cameraDevice;

            createPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // Clearing the reference makes onConfigured and captureStillImage, which test
            // cameraDevice for null, stop using it.
            cameraOpenLock.release();
            cameraDevice.close();
            Camera2Manager.this.cameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraOpenLock.release();
            cameraDevice.close();
            Camera2Manager.this.cameraDevice = null;
            // On a device error the hosting activity is finished as well.
            if (null != activity) {
                activity.finish();
            }
        }
    };
    /**
     * Chosen in configureCameraOutputs; null until then, which onSurfaceTextureUpdated and
     * getCameraParameter check for.
     */
    private Size previewSize = null;

    // ================================================================================================================ //
    // ================================== ↓↓↓聚焦、拍照↓↓↓ ================================================== //
    // ================================================================================================================ //

    /**
     * 0 = 未锁定聚焦
     * 1 = 等待聚焦锁定
     * 2 = 等待预先捕获的初始化
     * 3 = 等待曝光变化
     * 4 = 曝光适应后准备拍照
     */
    private int captureState = 0;

    /**
     * 图片拍摄会话时调用的{@link CameraCaptureSession.CaptureCallback}
     * 这也是聚焦之后结束的回调
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

        // Only states 1, 2 and 3 act; 0 and 4 pass through. From 1, locked focus moves to 4 and
        // captures if exposure has converged or is unreported, otherwise precapture starts (state
        // 2). State 2 waits for exposure to enter PRECAPTURE or FLASH_REQUIRED, then state 3 waits
        // for it to leave PRECAPTURE before capturing.
        private void processCaptureResult(CaptureResult result) {
            switch (captureState) {
                case 1: {
                    Integer afState = result.get(CaptureResult.CONTROL_AF_STATE);
                    // Any other focus state leaves captureState at 1, so the check repeats on the
                    // next result.
                    if (afState == null) {
                        // 如果设备上没有聚焦状态就直接拍摄
                        captureStillImage();
                    } else if (CaptureResult.CONTROL_AF_STATE_FOCUSED_LOCKED == afState ||
                            CaptureResult.CONTROL_AF_STATE_NOT_FOCUSED_LOCKED == afState) {
                        Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                        if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_CONVERGED) {
                            // Set to 4 so further results are ignored while the still capture is
                            // in flight.
                            captureState = 4;
                            captureStillImage();
                        } else {
                            triggerPrecapture();
                        }
                    }
                    break;
                }
                case 2: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState == CaptureResult.CONTROL_AE_STATE_PRECAPTURE || aeState == CaptureRequest.CONTROL_AE_STATE_FLASH_REQUIRED) {
                        captureState = 3;
                    }
                    break;
                }
                case 3: {
                    Integer aeState = result.get(CaptureResult.CONTROL_AE_STATE);
                    if (aeState == null || aeState != CaptureRequest.CONTROL_AE_STATE_PRECAPTURE) {
                        // Fires as soon as exposure is out of PRECAPTURE, whatever state it ended
                        // in.
                        captureState = 4;
                        captureStillImage();
                    }
                    break;
                }
            }
        }

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
            // Partial results feed the same state machine, so a transition can happen before the
            // full result arrives.
            processCaptureResult(partialResult);
        }

        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
            processCaptureResult(result);
        }
    };

    /**
     * 初始化{@link #previewBuilder}和{@link #captureSession}中使用的{@link CameraDevice}创建{@link CameraCaptureSession}只用于相机预览
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void createPreviewSession() {
        try {
            // The texture buffer is sized to previewSize so the stream drawn on the view has the
            // chosen resolution.
            SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
            assert surfaceTexture != null;
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(surfaceTexture);

            // 我们把它设置在这里指向{@link CameraCaptureSession}
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            // The request targets both the preview surface and the ImageReader, so each repeating
            // preview frame also reaches captureListener.
            previewBuilder.addTarget(previewSurface);

            // 调整预览解析
            updateZoomRegion();

            // Images are delivered on backgroundHandler, the same thread as the camera callbacks.
            this.imageReader.setOnImageAvailableListener(captureListener, backgroundHandler);
            previewBuilder.addTarget(imageReader.getSurface());

            // 以预览Surface和ImageReader的Surface创建相机捕捉会话
            cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {

                // Arrives on the thread that created the session, since no handler is given; here
                // that is the background thread running onOpened.
                @Override
                public void onConfigured(@NonNull CameraCaptureSession session) {
                    // 相机已关闭
                    if (null == cameraDevice) {
                        return;
                    }

                    // 当会话准备就绪时，我们开始显示预览。
                    captureSession = session;
                    try {
                        // 自动对焦应该继续运行
                        previewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                        // Built once and reused by resumePreviewAfterFocus and read by
                        // mapPointToSensorRect; later edits to previewBuilder, such as flash or
                        // tap focus, are not part of it.
                        previewRequest = previewBuilder.build();
                        captureSession.setRepeatingRequest(previewRequest, captureCallback, backgroundHandler);
                    } catch (CameraAccessException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                }
            }, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 添加放大至{@link #previewBuilder}
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateZoomRegion() {
        // Derives a centred crop from Constants.CURRENT_CAMERA_ZOOM, used as a percentage.
        // Example: active array 4000x3000 at origin and max digital zoom 4.0 give maxZoom 2 and
        // maxZoomNum 4; zoom 50 yields deltas 500 and 375, bounds left 500, top 375, right 3499,
        // bottom 2624, and after the 40-pixel padding the region (540, 415, 3499, 2624).
        Rect sensorRect = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // At least 1: a camera whose max digital zoom is below 2 would divide by 0 below; with
        // maxZoomNum 1 the bounds checks then leave the crop unset.
        int maxZoom = Math.max(1, (int) (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM) / 2));
        int maxZoomNum = (int) (float) (characteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM));
        int xCenter = sensorRect.centerX();
        int yCenter = sensorRect.centerY();
        int xDelta = xCenter * Constants.CURRENT_CAMERA_ZOOM / 100 / maxZoom;
        int yDelta = yCenter * Constants.CURRENT_CAMERA_ZOOM / 100 / maxZoom;
        int zoomRightBounds = sensorRect.right - xDelta - 1;
        int zoomBottomBounds = sensorRect.bottom - yDelta - 1;
        int zoomLeftBounds = xCenter * Constants.CURRENT_CAMERA_ZOOM / maxZoom / 100;
        int zoomTopBounds = yCenter * Constants.CURRENT_CAMERA_ZOOM / maxZoom / 100;

        int padding = 8;
        int paddingTopBounds = 16;
        int cropPadding = 40;
        // 裁剪区域过小时不设置缩放
        if (zoomRightBounds - (zoomLeftBounds + padding) < sensorRect.right / maxZoomNum) {
            return;
        }
        if (zoomBottomBounds - (zoomTopBounds + paddingTopBounds) < sensorRect.bottom / maxZoomNum) {
            return;
        }
        Rect rect = new Rect(
                zoomLeftBounds + cropPadding,
                zoomTopBounds + cropPadding,
                zoomRightBounds,
                zoomBottomBounds);
        // Only the builder changes; the crop takes effect once a caller resubmits it, as
        // zoomCamera and onConfigured do.
        previewBuilder.set(CaptureRequest.SCALER_CROP_REGION, rect);
    }

    /**
     * 通过照相机拍摄静止图像。
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void captureStillImage() {
        try {
            // Returns quietly once the device has been closed or lost.
            if (null == activity || null == cameraDevice) {
                return;
            }
            CaptureRequest.Builder captureBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // The still request targets only the ImageReader, so the frame goes to captureListener
            // like a preview frame and nothing is drawn on the view for it.
            captureBuilder.addTarget(imageReader.getSurface());

            // 使用与预览相同的AF模式
            captureBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // 根据设备方向进行图片保持旋转
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            // Example: display ROTATION_0 maps to 90 in the table, and a 90-degree sensor then
            // gives (90 + 90 + 270) % 360 = 90.
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, getJpegOrientation(rotation));

            // This local callback shadows the field; it only restarts the preview and does not run
            // the focus state machine.
            CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request,
                                               @NonNull TotalCaptureResult result) {
                    // 拍完照片后，在这里重启预览。
                    resumePreviewAfterFocus();
                }

            };

            // The repeating preview is stopped and in-flight captures discarded first, so the
            // still request is not queued behind preview frames; the local callback restarts the
            // preview afterwards.
            captureSession.stopRepeating();
            captureSession.abortCaptures();
            captureSession.capture(captureBuilder.build(), captureCallback, null);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 实时获取JPEG图片的正确方向
     *
     * @param rotation 设备的旋转
     * @return JPEG的方向（ 0 , 90 , 180 , 270 ）。
     */
    private int getJpegOrientation(int rotation) {
        // The modulo keeps the sum within 0 to 359; with the table's values and a sensor
        // orientation that is a multiple of 90 the result is 0, 90, 180 or 270.
        return (rotationDegrees.get(rotation) + sensorOrientation + 270) % 360;
    }

    /**
     * 拍照完成后取消{@link #previewBuilder}的自动对焦触发并重新开始预览，
     * 同时将{@link #captureState}重置为未锁定聚焦的状态
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void resumePreviewAfterFocus() {
        try {
            // One capture with AF_TRIGGER_CANCEL releases the focus lock started by takePhoto,
            // then the saved previewRequest repeats again. CANCEL stays in previewBuilder until
            // another method overwrites the trigger.
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
            captureSession.capture(previewBuilder.build(), captureCallback,
                    backgroundHandler);

            // Reset before the repeating request so its results are ignored by
            // processCaptureResult.
            captureState = 0;

            captureSession.setRepeatingRequest(previewRequest, captureCallback,
                    backgroundHandler);

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 触发自动曝光的预捕获
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void triggerPrecapture() {
        try {
            // Like the other triggers, START stays set in previewBuilder after this capture.
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            // Set before submitting so the results of this capture are read in state 2.
            captureState = 2;
            captureSession.capture(previewBuilder.build(), captureCallback,
                    backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    // ================================================================================================================ //
    // ================================== ↑↑↑聚焦、拍照↑↑↑ ================================================== //
    // ================================================================================================================ //

    // ================================================================================================================ //
    // ================================== ↓↓↓结束、退出 ↓↓↓ ================================================== //
    // ================================================================================================================ //


    /**
     * 关闭{@link CameraDevice}
     */
    private void closeCameraDevice() {
        try {
            // Blocks until no open is pending, since openCamera holds the permit until a state
            // callback returns it. Session, device and reader are then closed in that order and
            // nulled so the null checks elsewhere see them as gone; the permit is given back in
            // finally.
            cameraOpenLock.acquire();
            if (null != captureSession) {
                captureSession.close();
                captureSession = null;
            }
            if (null != cameraDevice) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (null != imageReader) {
                imageReader.close();
                imageReader = null;
            }
        } catch (InterruptedException e) {
            throw new RuntimeException("Interrupted while trying to lock camera closing.", e);
        } finally {
            cameraOpenLock.release();
        }
    }

    /**
     * 停止后台线程及其后台{@link Handler}。
     */
    private void stopBackgroundThread() {
        try {
            if (backgroundThread != null) {
                // quitSafely lets messages already due run before the looper stops and join waits
                // for the thread to end, so no callback runs on it after this returns.
                backgroundThread.quitSafely();
                backgroundThread.join();
                backgroundThread = null;
            }
            if (backgroundHandler != null) {
                backgroundHandler = null;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whatever the enable or disable helper returns.
     */
    @Override
    public boolean switchFlashlight(boolean isOpened) {
        if (isOpened) {
            // 开启闪光灯
            return enableFlashlight();
        } else {
            // 关闭闪光灯
            return disableFlashlight();
        }
    }

    /**
     * 设置扫码结果的回调
     *
     * @param listener 扫码结果的回调
     */
    @Override
    public void setOnScanListener(OnScanListener listener, ScanHelperCallback callback) {
        // Has no effect before initDevice has created captureListener.
        if (captureListener != null) {
            captureListener.setCallbacks(listener, callback);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean enableFlashlight() {
        // Torch mode is written into previewBuilder and resubmitted; the result is true only when
        // updatePreview set the repeating request, and false before the session exists.
        if (previewBuilder != null) {
            previewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
            return updatePreview(previewBuilder);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean disableFlashlight() {
        if (previewBuilder != null) {
            // The result of updatePreview is not used; this method returns false whether or not
            // the request was submitted.
            previewBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF);
            updatePreview(previewBuilder);
            return false;
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean updatePreview(final CaptureRequest.Builder builder) {
        if (builder == null) return false;
        // True only when the repeating request was actually submitted. It is false when the
        // session or handler is missing or a call threw.
        boolean submitted = true;
        try {
            // All three must exist, so calls before the session is configured or after closeDevice
            // return false without touching the camera.
            if (captureSession != null && captureCallback != null && backgroundHandler != null) {
                this.captureSession.setRepeatingRequest(builder.build(), captureCallback, backgroundHandler);
            } else {
                submitted = false;
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
            submitted = false;
        } catch (Exception e) {
            e.printStackTrace();
            submitted = false;
            Log.i("updatePreview", "ExceptionExceptionException");
        }
        return submitted;
    }

    // ================================================================================================================ //
    // ================================== ↑↑↑结束、退出 ↑↑↑ ================================================== //
    // ================================================================================================================ //

    @Override
    public void zoomCamera() {
        // Recomputes the crop from the current zoom setting and repeats the whole builder, so
        // flash and focus settings stored there are re-sent too. captureSession is used unchecked,
        // so the session must already be configured.
        try {
            this.updateZoomRegion();
            // 相机捕捉动作只是重复现在的请求
            this.captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重新聚焦
     */
    @Override
    public void refocus(float x, float y) {
        // Both coordinates at or below zero mean a whole-frame focus; if only one is, focusAtPoint
        // still handles the touch.
        if (x <= 0 && y <= 0) {
            runAutoFocusWithReset();
        } else {
            focusAtPoint(x, y);
        }
    }

    /**
     * Otherwise the triggers are idled and repeated, AUTO mode with focus and precapture START is
     * sent once by captureTriggersOnce, and 2500 ms later on the main thread continuous focus is
     * restored.
     */
    private void runAutoFocusWithReset() {
        try {
            if (meteringResetTimer != null && !meteringResetTimer.isDisposed()) return;
            if (previewBuilder == null || captureSession == null) return;

            // 1.Reset triggers
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);

            // This precapture IDLE is written only on API 23 and later, but the START below is
            // written on every level.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CameraMetadata.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            }
            // Repeating with idle triggers first clears any START left in the builder by an
            // earlier focus or takePhoto before the new trigger is sent.
            captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback,
                    backgroundHandler);

            // 2.Begin Auto Focus
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);

            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            captureTriggersOnce();

            // Disposing the earlier timer means repeated calls push the return to continuous focus
            // back to 2500 ms after the latest one.
            if (focusResetTimer != null && !focusResetTimer.isDisposed()) focusResetTimer.dispose();
            focusResetTimer = Observable.timer(2500L, TimeUnit.MILLISECONDS,
                    AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    // The session may have been closed during the delay; the check stops the reset
                    // from using a missing session.
                    if (previewBuilder == null || captureSession == null) return;

                    // 3.Back to continuous focus
                    previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                            CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                    // 4.Start Focus
                    captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback,
                            backgroundHandler);
                }
            }).subscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the focus and metering triggers set in previewBuilder in one capture, then repeats the
     * request with idle triggers, so focus and metering are not restarted on every frame.
     */
    private void captureTriggersOnce() throws CameraAccessException {
        // Callers check captureSession for null first; AF mode is left as they set it, so their
        // timers restore continuous focus.
        captureSession.capture(previewBuilder.build(), captureCallback,
                backgroundHandler);
        previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
        captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback,
                backgroundHandler);
    }

    /**
     * Falls back to a whole-frame focus when no sensor rectangle can be derived. One rectangle
     * drives both focus and exposure at weight 1000, the Camera2 maximum; after 8 seconds the
     * trigger is idled and continuous focus returns, while the regions stay in previewBuilder.
     */
    private void focusAtPoint(float x, float y) {
        try {
            if (previewBuilder == null || captureSession == null) return;

            Rect meteringRect = mapPointToSensorRect(x, y);
            if (meteringRect == null) {
                runAutoFocusWithReset();
                return;
            }

            previewBuilder.set(CaptureRequest.CONTROL_AF_REGIONS,
                    new MeteringRectangle[]{new MeteringRectangle(meteringRect, 1000)});
            previewBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,
                    new MeteringRectangle[]{new MeteringRectangle(meteringRect, 1000)});

            // Begin Auto Focus
            previewBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);
            previewBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);

            captureTriggersOnce();

            // Disposing the earlier timer restarts the 8-second window on each tap; while it runs,
            // runAutoFocusWithReset does nothing.
            if (meteringResetTimer != null && !meteringResetTimer.isDisposed())
                meteringResetTimer.dispose();
            meteringResetTimer = Observable.timer(8L, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).doOnComplete(new Action() {
                @Override
                public void run() throws Exception {
                    if (previewBuilder == null || captureSession == null) return;

                    previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                            CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                    previewBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);

                    // Start Focus
                    captureSession.setRepeatingRequest(previewBuilder.build(), captureCallback,
                            backgroundHandler);
                }
            }).subscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps a touch in view pixels to a sensor-array rectangle: undo the view scaling against the
     * upright preview, whose width and height are previewSize swapped; turn the point into sensor
     * orientation; fit the landscape preview into the crop region and add its origin. The
     * rectangle spans 5% of the crop size on each side of the point. Returns null only when
     * neither the request nor the characteristics give a crop region.
     */
    private Rect mapPointToSensorRect(float x, float y) {
        int rotatedPreviewWidth = this.textureView.getWidth();
        int rotatedPreviewHeight = this.textureView.getHeight();
        int previewWidth = previewSize.getHeight();
        int previewHeight = previewSize.getWidth();
        float xOfPreview, yOfPreview, ratio, yPreOffset, xPreOffset;
        // The axis with the larger relative size sets the scale and the overflow on the other axis
        // becomes a centring offset; a 1080x1920 view over a 1080x1920 upright preview gives ratio
        // 1 and offsets 0.
        if (previewHeight * rotatedPreviewWidth > previewWidth * rotatedPreviewHeight) {
            ratio = rotatedPreviewWidth * 1.0f / previewWidth;
            float s = previewHeight - rotatedPreviewHeight / ratio;
            xPreOffset = s / 2.0f;
            yPreOffset = 0.0f;
        } else {
            ratio = rotatedPreviewHeight * 1.0f / previewHeight;
            float s = previewWidth - rotatedPreviewWidth / ratio;
            xPreOffset = 0.0f;
            yPreOffset = s / 2.0f;
        }
        // With ratio 1 and zero offsets a tap at (540, 960) stays (540, 960).
        xOfPreview = x / ratio + yPreOffset;
        yOfPreview = y / ratio + xPreOffset;

        // Preview y becomes sensor x and sensor y is previewSize height minus preview x, so (540,
        // 960) on a 1920x1080 preview becomes (960, 540).
        float sxOfPreview = previewSize.getHeight() - xOfPreview;
        float syOfPreview = yOfPreview;

        // The crop comes from the saved previewRequest; without one the full active array is used.
        Rect cropRegion = previewRequest.get(CaptureRequest.SCALER_CROP_REGION);
        if (cropRegion == null)
            cropRegion = characteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

        if (cropRegion == null) return null;

        int cropWidth = cropRegion.width();
        int cropHeight = cropRegion.height();

        int currentSensorWidth = previewSize.getWidth();
        int currentSensorHeight = previewSize.getHeight();


        // Fits the 1920x1080 preview into the crop: for a 4000x3000 crop, 1080*4000 > 1920*3000 is
        // false, so ratio = 4000/1920 ≈ 2.083 and the 2250-high image is centred with yPreOffset
        // 375.
        if (currentSensorHeight * cropWidth > currentSensorWidth * cropHeight) {
            ratio = cropHeight * 1.0f / currentSensorHeight;
            float w = currentSensorWidth * ratio;
            xPreOffset = (cropWidth - w) / 2.0f;
            yPreOffset = 0.0f;
        } else {
            ratio = cropWidth * 1.0f / currentSensorWidth;
            float h = currentSensorHeight * ratio;
            xPreOffset = 0.0f;
            yPreOffset = (cropHeight - h) / 2.0f;
        }

        // With crop origin 0: sX = 960 * 2.083 = 2000 and sY = 540 * 2.083 + 375 = 1500, the
        // centre of the array.
        float sX = (syOfPreview * ratio + xPreOffset) + cropRegion.left;
        float sY = (sxOfPreview * ratio + yPreOffset) + cropRegion.top;

        Rect rect = new Rect();
        // Half-sizes of 5% are 200 and 150 here, giving (1800, 1350, 2200, 1650); each bound is
        // clamped to 0 through the crop's width or height.
        rect.left = clamp((int) (sX - cropRegion.width() * 0.05f), 0, cropRegion.width());
        rect.right = clamp((int) (sX + cropRegion.width() * 0.05f), 0, cropRegion.width());
        rect.top = clamp((int) (sY - cropRegion.height() * 0.05f), 0, cropRegion.height());
        rect.bottom = clamp((int) (sY + cropRegion.height() * 0.05f), 0, cropRegion.height());

        return rect;
    }

    /**
     * The upper bound is tested first: clamp(4100, 0, 4000) is 4000 and clamp(-5, 0, 4000) is 0.
     */
    private int clamp(int x, int min, int max) {
        if (x > max) return max;
        return x < min ? min : x;
    }

    /**
     * Only stops the repeating request; the session stays open, so resumePreview can restart it.
     */
    @Override
    public void stopPreview() {
        try {
            if (captureSession != null) {
                captureSession.stopRepeating();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void resumePreview() {
        // Resubmits previewBuilder rather than previewRequest, so flash, zoom and focus changes
        // made since the session was configured are kept.
        updatePreview(previewBuilder);
    }

    /**
     * Locks the focus first; captureCallback then takes the still picture (captureState 1).
     */
    @Override
    public void takePhoto() {
        try {
            if (previewBuilder == null || captureSession == null) return;
            // START stays in previewBuilder until resumePreviewAfterFocus sets CANCEL.
            previewBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CameraMetadata.CONTROL_AF_TRIGGER_START);
            // Set before the capture so its results are read in state 1.
            captureState = 1;
            captureSession.capture(previewBuilder.build(), captureCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public CameraParameter getCameraParameter() {
        // Null until the device is open and a preview size and characteristics exist. Each
        // characteristic key is written by name into a TreeMap, sorted by key; int arrays go
        // through Arrays.toString so their contents appear, everything else through
        // String.valueOf.
        if (cameraDevice == null || characteristics == null || previewSize == null) return null;
        CameraParameter cameraParameter = new CameraParameter();
        cameraParameter.setCameraApi("Camera2");
        cameraParameter.setCameraId(cameraId);
        cameraParameter.setPreviewWidth(previewSize.getWidth());
        cameraParameter.setPreviewHeight(previewSize.getHeight());
        cameraParameter.setZoom(Constants.CURRENT_CAMERA_ZOOM);
        TreeMap<String, String> values = new TreeMap<>();
        for (CameraCharacteristics.Key<?> key : characteristics.getKeys()) {
            Object value = characteristics.get(key);
            values.put(key.getName(), value instanceof int[] ? Arrays.toString((int[]) value) : String.valueOf(value));
        }
        cameraParameter.setParameters(values);
        return cameraParameter;
    }
}
