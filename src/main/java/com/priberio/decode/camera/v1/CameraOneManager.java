/*
 * Drives the legacy android.hardware.Camera API on camera id 0 to feed NV21 preview frames to a
 * scan callback. initDevice builds the frame callback first; openDevice then starts the preview at
 * once if the TextureView already has a surface, or waits for onSurfaceTextureAvailable.
 * startPreview opens the camera once, lets configure set the format, orientation, preview size,
 * zoom, ISO and focus mode, resizes the view to the preview's aspect ratio and attaches the frame
 * callback. Later calls for flashlight, zoom, focus, pausing, photos and parameter dumps all act
 * on the same camera field, and closeDevice releases it. Zoom ratios, the zoom level and the
 * chosen size are kept in static fields of Constants and SDKConfig, so they outlive this object.
 */
package com.priberio.decode.camera.v1;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.util.Size;
import android.view.TextureView;
import android.view.ViewGroup;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.camera.CameraAgent;
import com.priberio.decode.camera.callback.CameraOnePreviewCallback;
import com.priberio.decode.camera.compare.CameraOnePreviewSizeComparator;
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
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

/** Camera1 相机管理 */
public class CameraOneManager implements TextureView.SurfaceTextureListener, CameraAgent {

    // 子线程工具的Disposable，用户中断主线程和子线程之间的联系
    private Disposable areaFocusDisposable;
    /**
     * Pending 2.5-second timer started by focusAtCenter, which disposes of the previous one before
     * making a new one. areaFocusDisposable above is the 8-second timer from focusAt; while it is
     * still running, focusAtCenter returns without doing anything.
     */
    private Disposable centerFocusDisposable;

    /**
     * Set in openDevice and read by updateDisplayOrientation, so configure can only run after
     * openDevice has been called.
     */
    private Activity activity;

    // 页面布局中的自适应Textureview
    private AutoFitTextureView textureView;

    /**
     * Screen rotation in degrees (0, 90, 180 or 270), rewritten on each configure.
     */
    private int displayRotation;

    //camera相关
    private Camera camera;

    /**
     * Chosen in configure and null until the first preview has started; getCameraParameter returns
     * null while it is null.
     */
    private Camera.Size  previewSize;

    /**
     * Created only in initDevice. If initDevice has not run, startPreview passes null to
     * setPreviewCallback and no frames are delivered.
     */
    private CameraOnePreviewCallback previewCallback;


    @Override
    public void initDevice(final OnScanListener listener, final ScanHelperCallback callback) {
        // Must run before the preview starts; setOnScanListener can only replace the listeners on
        // an object created here.
        previewCallback = new CameraOnePreviewCallback(this, listener, callback);
    }

    @Override
    public void openDevice(Activity activity, TextureView textureView) {

        if (SDKConfig.isShowLog) {
            // Debug toast, shown only when SDK logging is switched on.
            ToastUtil.show(activity, "Camera1");
        }

        // 获取自适应宽高的Textureview
        this.textureView = (AutoFitTextureView)textureView;

        this.activity = activity;

        // The cast above throws if the view is not an AutoFitTextureView. activity is stored
        // before startPreview because configure reads the display rotation through it.
        if (this.textureView.isAvailable()) {
            // 如果当前View可用,直接预览
            startPreview(this.textureView.getSurfaceTexture());

        } else {
            // 数据变化后再预览
            this.textureView.setSurfaceTextureListener(this);
        }
    }

    @Override
    public void closeDevice() {
        // Safe to call repeatedly; releaseCamera does nothing once the camera field is null.
        releaseCamera();
    }

    @Override
    public boolean switchFlashlight(boolean isOpen) {
        if (isOpen) {
            return openLight();
        } else {
            return offLight();
        }
    }

    @Override
    public void setOnScanListener(final OnScanListener listener, final ScanHelperCallback callback) {
        // Does nothing if initDevice has not been called yet.
        if (previewCallback != null) {
            previewCallback.setCallbacks(listener, callback);
        }
    }

    /**
     * 每次到重新预览的reset
     */
    private void startPreview(SurfaceTexture surface) {
        // Every exception, including the RuntimeException Camera.open throws when the camera is
        // busy, is printed and swallowed, leaving no preview running.
        try {
            // The camera is opened only once and reused on later previews, until releaseCamera
            // sets the field back to null.
            if (camera == null) {
                camera = Camera.open(0);
            }

            if (camera != null) {
                // 配置camera参数
                configure(camera);

                // configure has to run before startPreview because the preview size and format
                // cannot change while a preview is running.
                camera.setPreviewTexture(surface);

                camera.startPreview();

                // previewSize is landscape while the view is measured in portrait, so the view
                // ratio is taken as height over width. With a 1920x1080 preview (1.778) and a
                // 1080x1800 view (1.667), the new height is 1.778 × 1080, which is 1920. The
                // comparison is exact on floats, so even a tiny difference causes a resize.
                float ratioPreview = (float)previewSize.width / previewSize.height;
                float ratioSurface = (float)textureView.getMeasuredHeight() / textureView.getMeasuredWidth();

                if (ratioPreview != ratioSurface) {
                    float newHeight = ratioPreview * textureView.getMeasuredWidth();

                    ViewGroup.LayoutParams layoutParams = textureView.getLayoutParams();

                    layoutParams.height = Math.round(newHeight);

                    textureView.setLayoutParams(layoutParams);
                }

                // Frames start reaching the scan callback only after the preview has started and
                // the view has been resized.
                camera.setPreviewCallback(previewCallback);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 配置Camera参数
     * @param camera
     */
    void configure(final Camera camera) {
        // getParameters returns a copy, so nothing below takes effect until the single
        // setParameters call at the end.
        final Camera.Parameters parameters = camera.getParameters();

        parameters.setPreviewFormat(
                ImageFormat.NV21);                          // 预览图格式

        //配置预览尺寸和显示方式
        updateDisplayOrientation(camera);

        // Display orientation (set above) is applied straight to the camera, not through
        // parameters. A fixed size in Constants overrides the search based on the view. The result
        // is also published in SDKConfig.camera1Size, which releaseCamera clears.
        if (Constants.CONFIG_CAMERA_PREVIEW_SIZE != null) {
            previewSize = findPreviewSizeFor(parameters, Constants.CONFIG_CAMERA_PREVIEW_SIZE);
        } else {
            previewSize = findBestPreviewSize(parameters);
        }
        SDKConfig.camera1Size = previewSize;
        parameters.setPreviewSize(
                previewSize.width,
                previewSize.height);

        //FIXME 确认属性
        setFlashParameters(parameters);                     // 闪光灯参数，忽略
        // applyZoom also fills the static zoom cache in Constants on the first call; applyIso
        // changes nothing if the driver lists no ISO values.
        applyZoom(parameters);                              // 缩放
        applyIso(parameters);                               // 输入光敏相关，感光影响属性

        // A mode the camera does not list makes setParameters throw, so it is set only if listed.
        if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            parameters.setFocusMode(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);     // 对焦格式
        // A value the driver rejects makes this call throw; startPreview catches the exception, so
        // the preview never starts.
        camera.setParameters(parameters);                   // 最终执行参数
    }


    /**
     * 确定显示方式
     * @param camera
     */
    private void updateDisplayOrientation(final Camera camera) {
        final Camera.CameraInfo info = new Camera.CameraInfo();

        // Reads the facing and the sensor mounting orientation of camera 0, the same id
        // Camera.open uses.
        Camera.getCameraInfo(0, info);

        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // Maps the display rotation constants 0 to 3 to degrees; any other value counts as 0.
        switch (rotation) {
            case 0:
                displayRotation = 0;
                break;
            case 1:
                displayRotation = 90;
                break;
            case 2:
                displayRotation = 180;
                break;
            case 3:
                displayRotation = 270;
                break;
            default:
                displayRotation = 0;
                break;
        }

        int orientation;
        // Facing 0 is the back camera. For a back sensor mounted at 90, display rotation 0 gives
        // 90 and rotation 90 gives 0. The front branch also undoes mirroring: a sensor at 270 with
        // rotation 0 gives (360 − 270) % 360 = 90.
        if (info.facing == 0) {
            orientation = (info.orientation - displayRotation + 360) % 360;
        } else {
            orientation = (360 - (info.orientation + displayRotation) % 360) % 360;
        }

        camera.setDisplayOrientation(orientation);
    }

    /**
     * 获取最合适的尺寸
     *
     * @param parameters
     * @param size
     * @return
     */
    private Camera.Size findPreviewSizeFor(
            final Camera.Parameters parameters,
            final Size size) {

        final List<Camera.Size> supportedPreviewSizes =
                parameters.getSupportedPreviewSizes();

        final CameraOnePreviewSizeComparator sizeComparator = new CameraOnePreviewSizeComparator();

        // Sorts the driver's list in place, then returns the first entry whose width and height
        // both equal the configured size exactly.
        Collections.sort(
                supportedPreviewSizes,
                sizeComparator);

        for (final Camera.Size previewSize : supportedPreviewSizes) {
            if (
                    previewSize.width == size.getWidth() &&
                            previewSize.height == size.getHeight()) {

                return previewSize;
            }
        }
        // With no exact match, shows a warning toast and falls back to the maximum of all
        // supported sizes under the size comparator.
        ToastUtil.show(textureView.getContext(), "暂未完全兼容该设备");

        return Collections.max(
                supportedPreviewSizes,
                sizeComparator);
    }

    // 保存最小尺寸
    private final static Rect SMALL_RECT = new Rect(0, 0, 1280, 720);

    // 保存最大尺寸
    private final static Rect LARGE_RECT = new Rect(0, 0, 1920, 1080);
    /**
     * 获取最合适的尺寸
     * @param parameters
     * @return
     */
    private Camera.Size findBestPreviewSize(final Camera.Parameters parameters) {

        // Picks a size in three passes, each limited to areas from 921,600 (1280×720) to 2,073,600
        // (1920×1080). It tries the view ratio within 5%, then exactly 4:3, then any non-square
        // size, and at last any size at all.
        final List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();

        final CameraOnePreviewSizeComparator sizeComparator = new CameraOnePreviewSizeComparator();

        Collections.sort(
                supportedPreviewSizes,
                sizeComparator);

        // 通过判断宽是否小于高
        int width = textureView.getMeasuredWidth();
        // Before the view is measured both values are 0, which makes ratioSurface NaN, so the
        // first pass matches nothing.
        int height = textureView.getMeasuredHeight();

        // Swaps the two values without a temporary variable so that width holds the longer side,
        // to match landscape preview sizes; 1080x2340 becomes 2340x1080.
        if (width < height) {
            width += height;
            height = width - height;
            width -= height;
        }

        float ratioSurface = (float) width / height;
        // The tolerance is relative to the view ratio. For 2340x1080 (2.167) the allowed gap is
        // 0.108, so 1920x1080 (1.778, gap 0.389) is rejected.
        float ratioBound = 0.05f;

        /** 与原传感器尺寸有差异的，选用尺寸比较接近的尺寸 */
        List<Camera.Size> ratioSupportSizes = new ArrayList<>();

        for (Camera.Size previewSize : supportedPreviewSizes) {

            float ratioPreview = (float)previewSize.width / previewSize.height;

            // The equal-ratio branch and the within-tolerance branch apply the same area filter;
            // equality is simply the zero-gap case.
            if (ratioSurface != ratioPreview) {

                if (Math.abs(ratioSurface - ratioPreview) <= (ratioSurface * ratioBound)) {
                    // 小于误差范围的，可以使用。
                    int area = previewSize.width * previewSize.height;

                    if (area >= (SMALL_RECT.width() * SMALL_RECT.height()) &&
                            area <= (LARGE_RECT.width() * LARGE_RECT.height())) {
                        ratioSupportSizes.add(previewSize);
                    }
                }
            } else {
                // 如果根传感器比例一样，直接使用
                int area = previewSize.width * previewSize.height;
                if (area >= (SMALL_RECT.width() * SMALL_RECT.height()) &&
                        area <= (LARGE_RECT.width() * LARGE_RECT.height())) {
                    ratioSupportSizes.add(previewSize);
                }
            }
        }

        if (ratioSupportSizes.size() > 0) {
            // Among the sizes that qualified, the maximum under the comparator is returned.
            return Collections.max(ratioSupportSizes, sizeComparator);
        }

        /** 与原传感器尺寸有差异且误差范围内也没有的，选用4:3的尺寸  */
        float standardRatio = 4.0f / 3.0f;

        // Second pass, using exact float equality with 4/3. 1440x1080 and 1280x960 both compare
        // equal, and their areas (1,555,200 and 1,228,800) are in range.
        List<Camera.Size> ratioStandards = new ArrayList<>();

        for (Camera.Size previewSize : supportedPreviewSizes) {

            float ratioPreview = (float)previewSize.width / previewSize.height;

            if (standardRatio == ratioPreview) {
                int area = previewSize.width * previewSize.height;

                if (area >= (SMALL_RECT.width() * SMALL_RECT.height()) &&
                        area <= (LARGE_RECT.width() * LARGE_RECT.height())) {
                    ratioStandards.add(previewSize);
                }
            }
        }

        if (ratioStandards.size() > 0) {
            return Collections.max(ratioStandards, sizeComparator);
        }

        /** 都没有的，选用非正方形的尺寸 */
        standardRatio = 1.0f;

        // Third pass: any size whose ratio is not exactly 1, as long as its area is in range.
        ratioStandards = new ArrayList<>();

        for (Camera.Size previewSize : supportedPreviewSizes) {

            float ratioPreview = (float)previewSize.width / previewSize.height;

            if (standardRatio != ratioPreview) {
                int area = previewSize.width * previewSize.height;

                if (area >= (SMALL_RECT.width() * SMALL_RECT.height()) &&
                        area <= (LARGE_RECT.width() * LARGE_RECT.height())) {

                    ratioStandards.add(previewSize);
                }
            }
        }

        if (ratioStandards.size() > 0) {
            return Collections.max(ratioStandards, sizeComparator);
        } else {
            // Last resort: a warning toast, then the maximum over all supported sizes, with no
            // area limit.
            ToastUtil.show(textureView.getContext(), "暂未完全兼容该设备");
            return Collections.max(supportedPreviewSizes, sizeComparator);
        }
    }

    /**
     * Returns the size chosen by the most recent configure; it is null before the first preview.
     */
    public Camera.Size getPreviewSize() {
        return previewSize;
    }

    /**
     * 设置闪关灯参数
     * @param parameters
     */
    private void setFlashParameters(final Camera.Parameters parameters) {

        // Raw driver keys written as strings. "flash-value" is 1 for one device model on API level
        // 3 and 2 everywhere else, and "flash-mode" is always "off".
        if (
                android.os.Build.MODEL.contains("Behold II") &&
                        Build.VERSION.SDK_INT == 3) {

            parameters.set(
                    "flash-value",
                    1);

        } else {
            parameters.set(
                    "flash-value",
                    2);
        }

        parameters.set(
                "flash-mode",
                "off");
    }

    private void applyZoom(final Camera.Parameters parameters) {
        final String maxZoom = parameters.get("max-zoom");
        final String zoomSupportedValue = parameters.get("mot-zoom-values");

        // Zoom is applied only when the driver reports at least one of these two keys.
        if (maxZoom != null || zoomSupportedValue != null) {
            // 如果最大放大级别存在，配置
            if (Constants.zooms.size() == 0) {
                Constants.zooms = parameters.getZoomRatios();
            }

            // 如果缩放不存在，创建当前缩放级别
            if (Constants.camera_zoom_level == -1) {
                Constants.camera_zoom_level = findZoomLevel(Constants.zooms, Constants.CURRENT_CAMERA_ZOOM);
            }

            // The level written here is an index into the ratio list, not a ratio.
            parameters.set("zoom", String.valueOf(Constants.camera_zoom_level));
        }
    }

    private void applyIso(Camera.Parameters parameters) {
        String isoValues = parameters.get("iso-values");

        if (isoValues != null && isoValues.length() > 0) {
            String isoDesired = "100";

            // Picks the first comma-separated entry that contains the text "100". From
            // "auto,ISO100,ISO200" it picks "ISO100"; if no entry matches, the ISO is left
            // unchanged.
            String[] isoArray = isoValues.split(",");

            int desiredIndex = -1;

            if (isoArray != null && isoArray.length > 0) {
                for (int n = 0; n < isoArray.length; n++) {
                    if (isoArray[n].indexOf(isoDesired) != -1) {
                        desiredIndex = n;
                        break;
                    }
                }
            }

            if (desiredIndex != -1) {
                parameters.set("iso", isoArray[desiredIndex]);
            }
        }
    }

    /**
     * Returns the first index whose ratio is at least currentZoomRatio. With ratios [100, 120,
     * 150, 200] and 150, it returns 2. It returns 0 for an empty list or when every ratio is
     * smaller.
     */
    private int findZoomLevel(List<Integer> zoomRatios, int currentZoomRatio) {
        int level = 0;
        int iterations = 0;

        while (iterations < zoomRatios.size()) {
            if (zoomRatios.get(iterations) >= currentZoomRatio) {
                level = iterations;
                break;
            }

            iterations += 1;
        }

        return level;
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                // Callbacks are cleared before stopPreview/release so nothing runs on a released
                // camera. The camera is released even when one of these calls throws.
                camera.setOneShotPreviewCallback(null);
                camera.autoFocus(null);
                camera.stopPreview();
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                camera.release();
                camera = null;
                // Cleared together with the camera, so readers of SDKConfig.camera1Size see null
                // after close. previewSize itself keeps its last value.
                SDKConfig.camera1Size = null;
            }
        }
    }

    /**
     * Size changes are ignored; the preview size and the view height stay as startPreview left
     * them.
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release its SurfaceTexture. The camera stays open
        // until closeDevice is called.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Deferred start of the preview for the case where openDevice found no surface yet.
        startPreview(surface);
    }

    @NotProguard
    private boolean openLight() {
        // Returns true only if the camera exists and setting torch mode did not throw.
        try {
            // 开灯
            if (camera != null) {
                Camera.Parameters parameter = camera.getParameters();
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameter);
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @NotProguard
    private boolean offLight() {
        try {
            // 关灯
            if (camera != null) {
                Camera.Parameters parameter = camera.getParameters();
                parameter.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public void zoomCamera() {
        if (camera != null) {
            // Keeps the cached ratio list but works out the level again from the current
            // CURRENT_CAMERA_ZOOM, then applies it at once.
            Constants.camera_zoom_level = -1;
            Camera.Parameters parameters = camera.getParameters();
            applyZoom(parameters);
            camera.setParameters(parameters);
        }
    }

    @Override
    public void refocus(float touchX, float touchY) {
        // A touch focuses at the center only when both coordinates are 0 or below, as with (0, 0)
        // or (-1, -1); (0, 500) goes to focusAt.
        if (touchX <= 0 && touchY <= 0) {
            focusAtCenter();
        } else {
            focusAt(touchX, touchY);
        }
    }

    /**
     * 聚焦中心点
     */
    private void focusAtCenter() {
        try {
            // While a touch-focus timer is pending, a center request is ignored, so a recent tap
            // keeps its focus area for the full 8 seconds.
            if (areaFocusDisposable != null) {
                if (!areaFocusDisposable.isDisposed()) {
                    return;
                }
            }

            if (camera != null) {
                Camera.Parameters parameters = camera.getParameters();

                parameters.setFocusMode(
                        Camera.Parameters.FOCUS_MODE_AUTO);

                // Clearing the areas leaves the choice of focus and metering regions to the
                // driver.
                parameters.setFocusAreas(null);
                parameters.setMeteringAreas(null);

                // Any running autofocus is cancelled before the mode changes; then one autofocus
                // pass runs with no completion callback.
                camera.cancelAutoFocus();
                camera.setParameters(parameters);

                camera.autoFocus(null);

                // 设置2.5秒后自动切换为 FOCUS_MODE_CONTINUOUS_PICTURE
                if (centerFocusDisposable != null) {
                    // Only the latest schedule should fire, so a pending earlier timer is disposed
                    // of first.
                    if (!centerFocusDisposable.isDisposed()) {
                        centerFocusDisposable.dispose();
                    }
                }

                // Runs on the main thread after 2.5 seconds and returns to continuous-picture
                // focus where the camera supports it, with the areas cleared.
                centerFocusDisposable = Observable.timer(
                        2500,
                        TimeUnit.MILLISECONDS,
                        AndroidSchedulers.mainThread())
                        .doOnComplete(new Action() {
                            @Override
                            public void run() throws Exception {
                                // The camera may have been released while the timer ran; this null
                                // check is what stops the callback from touching it.
                                if (camera != null) {
                                    Camera.Parameters parameters = camera.getParameters();

                                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                                        parameters.setFocusMode(
                                                Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                                    parameters.setFocusAreas(null);
                                    parameters.setMeteringAreas(null);

                                    camera.cancelAutoFocus();
                                    camera.setParameters(parameters);
                                }
                            }
                        })
                        .subscribe();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 聚焦点击点
     *
     * @param touchX 触摸点在View中的X坐标
     * @param touchY 触摸点在View中的Y坐标
     */
    private void focusAt(float touchX, float touchY) {
        try {
            int viewWidth = textureView.getWidth();
            int viewHeight = textureView.getHeight();

            // Maps view pixels to the camera area range -1000..1000 with axes swapped for a
            // portrait view over a landscape sensor. With a 1080x1920 view and a touch at (540,
            // 960), both results are 0, the center.
            float focusX = -1000 + touchY / (viewHeight / 2000f);
            float focusY = 2000f - touchX / (viewWidth / 2000f) - 1000f;

            // 准备聚焦区域
            Rect focusRect = new Rect();

            // Builds a 200x200 box around the point, clamped to -1000..1000. A touch at (0, 0) on
            // a 1080x1920 view gives focusX -1000 and focusY 1000, so the box is (-1000, 900,
            // -900, 1000).
            focusRect.left = (int)(Math.max(focusX - 100, -1000));
            focusRect.top = (int)(Math.max(focusY - 100, -1000));
            focusRect.right = (int)(Math.min(focusX + 100, 1000));
            focusRect.bottom = (int)(Math.min(focusY + 100, 1000));

            Camera.Parameters parameters = camera.getParameters();

            // Weight 1000 is the top of the allowed range; with a single area the weight has
            // nothing to compete with.
            Camera.Area focusArea = new Camera.Area(
                    focusRect, 1000);

            List<Camera.Area> meteringAreas = new ArrayList<>();
            List<Camera.Area> focusAreas = new ArrayList<>();

            // The area goes into both lists only when metering areas are supported; otherwise both
            // lists stay empty.
            if (parameters.getMaxNumMeteringAreas() > 0) {
                meteringAreas.add(focusArea);
                focusAreas.add(focusArea);
            }

            parameters.setFocusMode(
                    Camera.Parameters.FOCUS_MODE_AUTO);

            parameters.setFocusAreas(focusAreas);
            parameters.setMeteringAreas(meteringAreas);

            camera.cancelAutoFocus();
            camera.setParameters(parameters);

            camera.autoFocus(null);

            // 设置8秒后自动切换为 FOCUS_MODE_CONTINUOUS_PICTURE
            if (areaFocusDisposable != null) {
                // Replaces any earlier touch timer, so each new tap restarts the 8-second period.
                if (!areaFocusDisposable.isDisposed()) {
                    areaFocusDisposable.dispose();
                }
            }

            // After 8 seconds, on the main thread, returns to continuous-picture focus where
            // supported; until then focusAtCenter requests are ignored.
            areaFocusDisposable = Observable.timer(
                    8,
                    TimeUnit.SECONDS,
                    AndroidSchedulers.mainThread())
                    .doOnComplete(new Action() {
                        @Override
                        public void run() throws Exception {
                            if (camera != null) {
                                Camera.Parameters parameters = camera.getParameters();

                                if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
                                    parameters.setFocusMode(
                                            Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);

                                parameters.setFocusAreas(null);
                                parameters.setMeteringAreas(null);

                                camera.cancelAutoFocus();
                                camera.setParameters(parameters);
                            }
                        }
                    })
                    .subscribe();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stopPreview() {
        // Only the preview stops; the camera stays open, and resumePreview restarts it with the
        // same parameters.
        if (camera != null) {
            camera.stopPreview();
        }
    }

    @Override
    public void resumePreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    @Override
    public void takePhoto() {
        try {
            if (camera != null) {
                // Taking a picture stops the preview, so it is started again once the picture is in.
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        // This camera is the callback's own parameter, not the field.
                        camera.startPreview();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public CameraParameter getCameraParameter() {
        // Null before the first preview or after close.
        if (camera == null || previewSize == null) return null;
        Camera.Parameters parameters = camera.getParameters();
        CameraParameter cameraParameter = new CameraParameter();
        cameraParameter.setCameraApi("Camera1");
        // The id is fixed at "0", matching Camera.open(0).
        cameraParameter.setCameraId("0");
        cameraParameter.setPreviewWidth(previewSize.width);
        cameraParameter.setPreviewHeight(previewSize.height);
        // Reports the requested zoom ratio from Constants, not the level index applied to the
        // driver.
        cameraParameter.setZoom(Constants.CURRENT_CAMERA_ZOOM);
        // flatten() gives the driver's settings as "key=value;key=value".
        TreeMap<String, String> values = new TreeMap<>();
        // Each pair is split at its first '='. "zoom=3" becomes key "zoom" with value "3". Pairs
        // without '=' or starting with it are skipped, and the TreeMap keeps the keys sorted.
        for (String pair : parameters.flatten().split(";")) {
            int index = pair.indexOf('=');
            if (index > 0) {
                values.put(pair.substring(0, index), pair.substring(index + 1));
            }
        }
        cameraParameter.setParameters(values);
        return cameraParameter;
    }
}
