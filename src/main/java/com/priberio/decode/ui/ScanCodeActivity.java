/*
 * Runs a full-screen scanning screen. onCreate binds the views, builds the sweeping scan-line
 * animation and creates and initializes a PriberioScanManage. onResume starts the animation and,
 * once camera permission is granted, starts scanning with the current mode and the flashlight on;
 * onStop stops both. Scan-frame and preview sizes are measured whenever window focus changes and
 * sent to the manager. Results arrive through one OnScanListener: plain text is shown and decoding
 * reset, URLs open in an in-app web page or the system browser, and error states map to messages.
 */
package com.priberio.decode.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.ResourceIds;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.data.info.DeviceInfo;
import com.priberio.decode.data.info.LocationInfo;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.PriberioScanManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.ui.base.CameraBaseActivity;
import com.priberio.decode.ui.view.ErrorDialog;
import com.priberio.decode.utils.MessageUtil;
import com.priberio.lib.utils.SystemUtil;

import java.util.Locale;

/**
 * Serves as its own click listener for the flash, mode, help and back controls, all routed through
 * onClick.
 */
public class ScanCodeActivity extends CameraBaseActivity implements View.OnClickListener {

    /**
     * 条码SDK
     */
    private PriberioScanManage scanManager;

    /**
     * 上下文
     */
    private Context context;

    /**
     * 闪光灯背景
     */
    private RelativeLayout flashButtonLayout;

    /**
     * 切换闪光灯按钮
     */
    private ToggleButton flashToggle;

    /**
     * 查询业务切换按钮
     */
    private ToggleButton queryButton;

    /**
     * 切换二维码按钮
     */
    private ToggleButton qrCodeButton;

    /**
     * 切换验证码按钮
     */
    private ToggleButton checkCodeButton;

    /**
     * 帮助按钮
     */
    private ToggleButton helpButton;

    /**
     * 帮助背景
     */
    private RelativeLayout helpPressLayout;

    /**
     * 返回按钮
     */
    private ImageButton backButton;

    /**
     * 摄像头预览TextureView
     */
    private AutoFitTextureView previewView;

    /**
     * 显示扫码结果
     */
    private TextView codeInfoView;

    /**
     * 扫描线
     */
    private ImageView scanLineView;
    /**
     * 扫描动画
     */
    private TranslateAnimation translateAnimation;

    /**
     * 保存扫码模式，进入时默认为查询模式(0)
     */
    private int scanMode = 0;

    /**
     * Its position in the window and its size become the scanning frame sent to the decoder in
     * onWindowFocusChanged.
     */
    private ImageView captureView;


    @Override
    protected void onCreate(@androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                .FLAG_FULLSCREEN);
        // Window flags and the no-title feature are applied before setContentView, because window
        // features must be requested before content is added.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        this.context = this;

        //设置布局
        setContentView(ResourceIds.layout.activity_scan_code);

        // Must follow setContentView and come before initScanLine, which uses the scanLineView
        // found here.
        initViews();

        initScanLine();

        // Also looks up previewView, which onResume later passes to startScan.
        initScanManager();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back from an activity opened here restarts the animation
        // and the scanning that onStop stopped.
        startScanLine();

        startScanning();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * On API 23 and above without camera permission, this only requests the permission and
     * returns, and scanning is not started in that call. Otherwise the order is startScan (decoder
     * reset and device open), listener, the stored scanMode, then flashlight on. setFlashlight
     * also syncs the flash button to the state the manager reports.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void startScanning() {
        /*开启扫码*/
        if (SystemUtil.getSdkVersion() >= Build.VERSION_CODES.M) {
            //没有相机权限时先申请权限,本次不开启扫码
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                requestCameraPermission();
                return;
            }
        }
        scanManager.startScan(this, previewView);
        scanManager.registerScanListener(scanListener);
        scanManager.setScanMode(scanMode);
        //打开闪光灯
        setFlashlight(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Measured here rather than in onCreate, because views report a width and height of 0
        // until laid out. This runs on every focus change, so the geometry is resent each time.
        Rect scanFrameRect = getViewRect(captureView);
        Point resolutionInfo = getViewSize(previewView);
        //设置屏幕信息
        ScreenInfo info = new ScreenInfo();
        info.setPreviewSize(resolutionInfo);
        info.setScanningFrameInfo(scanFrameRect);
        scanManager.setScreenInfo(info);
    }

    /**
     * Returns window-relative bounds, not screen-relative ones. Example: a view at window position
     * (100, 200) sized 300×300 gives Rect(100, 200, 400, 500).
     */
    private Rect getViewRect(ImageView view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        int x = location[0];
        int y = location[1];
        int w = view.getWidth();
        int h = view.getHeight();
        return new Rect(x, y, w + x, h + y);
    }

    /**
     * Only the laid-out width and height are taken; no position is included.
     */
    private Point getViewSize(TextureView textureView) {
        int w = textureView.getWidth();
        int h = textureView.getHeight();
        return new Point(w, h);
    }

    /**
     * 请求相机权限
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestCameraPermission() {
        //申请权限
        requestPermissions(new String[]{Manifest.permission.CAMERA}, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 1 matches the one used in requestCameraPermission; any other code goes to
        // the base class.
        if (requestCode == 1) {//相机请求的回调
            // An empty result array from an interrupted request also counts as denied and shows
            // the dialog. When permission is granted, this callback starts nothing.
            if (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                ErrorDialog
                        .newInstance("相机权限申请")
                        .show(getSupportFragmentManager(), "dialog");
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Reverses what onResume started: the animation stops, scanning stops and the listener
        // reference is cleared.
        stopScanLine();
        //停止扫码
        scanManager.stopScan();
        //反注册扫描监听器
        scanManager.unRegisterScanListerer(scanListener);
    }

    private void openWebPage(String url) {
        // Null or empty URLs are ignored, so callers may pass result or error text through without
        // checking it.
        if (url == null || url.length() == 0) return;
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
    }

    /**
     * 处理扫码结果
     *
     * @param result
     */
    private void handleScanResult(String result) {
        // Null or empty results are shown as they are, and the decoder is reset so scanning can
        // continue.
        if (result == null || result.length() == 0) {
            MessageUtil.showResult(context, result);
            scanManager.decodeReset();
        } else if (result.contains("http")) {
            // Only text that starts with http is treated as a URL; text that contains http
            // elsewhere goes to QrcodeResultActivity. contains has already guaranteed at least
            // four characters, so substring(0, 4) stays in range.
            if (result.substring(0, 4).equals("http")) {
                // Uri.parse yields a null host for text without an authority, and isPortalHost
                // treats that as not a portal.
                boolean portalHost = isPortalHost(Uri.parse(result).getHost());
                String jingdu = "" + LocationInfo.longitude;
                String weidu = "" + LocationInfo.latitude;
                //设备参数只发给指定域名，其他网址原样交给系统浏览器
                String plainUrl = result;

                if (result.contains("?")) {
                    result += "&";
                } else {
                    result += "?";
                }
                result += "lon=" + jingdu;
                result += "&lat=" + weidu;
                result += "&model=" + DeviceInfo.model;
                result += "&imei=" + DeviceInfo.imei;
                result += "&osversion=" + DeviceInfo.osVersion;
                //指定域名在内置网页中打开
                if (portalHost) {
                    // Only portal hosts receive the URL extended with location and device
                    // parameters, and it opens in WebViewActivity.
                    Intent intent = new Intent(this, WebViewActivity.class);
                    intent.putExtra("web_url", result);
                    startActivity(intent);
                } else {
                    //交给系统浏览器打开
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Other hosts get plainUrl, the text captured before any parameters were
                    // appended.
                    intent.setData(Uri.parse(plainUrl));
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, QrcodeResultActivity.class);
                // The full raw text is passed on unchanged.
                intent.putExtra("qr_content", result);
                startActivity(intent);
            }
        } else {
            // Plain text is shown, and the decoder is reset so the next code can be read.
            MessageUtil.showResult(context, result);
            scanManager.decodeReset();
        }
    }

    private static boolean isPortalHost(String host) {
        if (host == null) return false;
        // Lower-cased with Locale.ROOT so the match does not depend on the device locale's case
        // rules. This matches the exact host or any subdomain; the leading dot in the suffix stops
        // a host that merely ends in the same letters, without a dot boundary, from matching.
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("scan-portal.example") || h.endsWith(".scan-portal.example");
    }

    private void initScanManager() {
        previewView = findViewById(ResourceIds.id.texture_camera_preview);
        // A fresh manager has no listener yet, so init hands initDevice a null listener. The
        // listener then reaches the base class through registerScanListener below and again in
        // startScanning.
        scanManager = new PriberioScanManage();
        scanManager.init();
        scanManager.registerScanListener(scanListener);
    }

    /**
     * 扫码监听
     */
    private OnScanListener scanListener = new OnScanListener() {
        @Override
        public void onScanPriberio(ScanResult result) {
            // Priberio results skip handleScanResult and go straight to the web page; openWebPage
            // drops empty ones.
            openWebPage(result.result);
        }

        @Override
        public void onScanQr(ScanResult result) {
            handleScanResult(result.result);
        }

        @Override
        public void onError(ScanResult result) {
            // Resets the decoder before the error is handled. handleScanError resets again for
            // every state except SCAN_MODE_ERROR.
            scanManager.decodeReset();

            String errinfo = result.result;
            int errState = result.state;
            handleScanError(errState, errinfo);
        }

        // Progress callbacks are ignored.
        @Override
        public void onAuthenticProgressing(ScanResult result) {
        }
    };

    /**
     * 初始化扫码线
     */
    private void initScanLine() {
        //TranslateAnimation的四个属性分别为
        //float fromXDelta 动画开始的点离当前View X坐标上的差值
        //float toXDelta, 动画结束的点离当前View X坐标上的差值
        //float fromYDelta, 动画开始的点离当前View Y坐标上的差值
        //float toYDelta 动画结束的点离当前View Y坐标上的差值
        if (translateAnimation == null) {
            // X stays fixed while Y moves from 0 to 1 of the parent's height. With INFINITE
            // repeats in REVERSE mode, the line sweeps down and back up, 1.5 s each way. The
            // animation is built only once, because later calls find it non-null.
            translateAnimation = new TranslateAnimation(0, 0f, 0, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 0f, TranslateAnimation.RELATIVE_TO_PARENT, 1f);
            scanLineView.setVisibility(View.VISIBLE);
            translateAnimation.setDuration(1500);
            translateAnimation.setRepeatCount(Animation.INFINITE);
            translateAnimation.setRepeatMode(Animation.REVERSE);
            //使用插值器
            translateAnimation.setInterpolator(new LinearInterpolator());
        }
    }

    /**
     * 开始动画
     */
    private void startScanLine() {
        // Attaches the same animation object again and starts it from the beginning on each
        // resume.
        scanLineView.setAnimation(translateAnimation);
        translateAnimation.startNow();
    }

    /**
     * 停止动画
     */
    private void stopScanLine() {
        scanLineView.clearAnimation();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        // Only the views given this class as their click listener reach onClick. flashToggle has
        // no listener of its own, and setFlashlight keeps its selected state in step with the
        // flash.
        flashButtonLayout = findViewById(ResourceIds.id.camera_flash_btn);
        flashToggle = findViewById(ResourceIds.id.toggleButton1);
        queryButton = findViewById(ResourceIds.id.tbtn_query);
        qrCodeButton = findViewById(ResourceIds.id.tbtn_qr_code);
        checkCodeButton = findViewById(ResourceIds.id.tbtn_check_code);
        helpButton = findViewById(ResourceIds.id.rl_help_btn);
        helpPressLayout = findViewById(ResourceIds.id.rl_help_press);
        backButton = findViewById(ResourceIds.id.ib_back);
        scanLineView = findViewById(ResourceIds.id.iv_scan_line);

        flashButtonLayout.setOnClickListener(this);
        queryButton.setOnClickListener(this);
        qrCodeButton.setOnClickListener(this);
        checkCodeButton.setOnClickListener(this);
        helpButton.setOnClickListener(this);
        helpPressLayout.setOnClickListener(this);
        backButton.setOnClickListener(this);

        codeInfoView = findViewById(ResourceIds.id.tv_code_info_show);
        captureView = findViewById(ResourceIds.id.iv_capture);
    }


    @Override
    public void onClick(View v) {
        int tmpId = v.getId();
        // Dispatches by view id. Ids not listed here, such as the help button's own id, do
        // nothing.
        if (tmpId == ResourceIds.id.tbtn_query) {//查询按钮点击
            selectQueryMode();
        } else if (tmpId == ResourceIds.id.tbtn_check_code) {//条码按钮点击
            selectCheckCodeMode();
        } else if (tmpId == ResourceIds.id.tbtn_qr_code) {//二维码按钮点击
            selectQrMode();
        } else if (tmpId == ResourceIds.id.camera_flash_btn) {//闪光灯按钮点击
            // isSelected reflects the state setFlashlight last read from the manager, so this
            // inverts the current flash state.
            if (flashToggle.isSelected()) {
                setFlashlight(false);
            } else {
                setFlashlight(true);
            }
        } else if (tmpId == ResourceIds.id.rl_help_press) {// 帮助文档点击
            openHelp();
        } else if (tmpId == ResourceIds.id.ib_back) {//返回按钮
            finish();
        }
    }

    /**
     * 帮助界面的跳转
     */
    private void openHelp() {
        Intent intent = new Intent(this, HelpActivity.class);
        startActivity(intent);
    }

    /**
     * 打开/关闭闪光灯
     *
     * @param turnOn
     */
    private void setFlashlight(boolean turnOn) {
        // Returns quietly if initScanManager has not run yet.
        if (scanManager == null) return;
        //设置闪光灯
        scanManager.switchFlashlight(turnOn);
        //修改界面UI
        if (scanManager.isOpenFlashlight()) {
            flashButtonLayout.setBackgroundResource(ResourceIds.drawable.btn_scan_backgroud_press);
            flashToggle.setSelected(true);
        } else {
            flashButtonLayout.setBackgroundResource(ResourceIds.drawable.btn_scan_backgroud_normal);
            flashToggle.setSelected(false);
        }

    }

    private void selectQrMode() {
        if (scanManager != null) {
            // The stored value is reapplied by startScanning on the next resume. Each of the three
            // select methods leaves exactly one mode toggle checked.
            scanMode = 2;
            scanManager.setScanMode(scanMode);
        }
        queryButton.setChecked(false);
        qrCodeButton.setChecked(true);
        checkCodeButton.setChecked(false);
    }

    private void selectCheckCodeMode() {
        if (scanManager != null) {
            scanMode = 1;
            scanManager.setScanMode(scanMode);
        }
        queryButton.setChecked(false);
        qrCodeButton.setChecked(false);
        checkCodeButton.setChecked(true);
    }

    private void selectQueryMode() {
        if (scanManager != null) {
            scanMode = 0;
            scanManager.setScanMode(scanMode);
        }
        queryButton.setChecked(true);
        qrCodeButton.setChecked(false);
        checkCodeButton.setChecked(false);
    }

    /**
     * 处理遇到的错误信息
     *
     * @param errState
     */
    private void handleScanError(int errState, String errinfo) {
        // Every listed state except SCAN_MODE_ERROR ends with the decoder reset below.
        // SCAN_MODE_ERROR instead treats errinfo as a URL, opens it and returns without resetting.
        // NO_NETWORK_EXCEPTION and PRIBERIO_KEY_ERROR show the same message.
        switch (errState) {
            case OnScanListener.FAIL:
                MessageUtil.showError(context, "失败");
                break;
            case OnScanListener.NO_NETWORK_EXCEPTION:
                MessageUtil.showError(context, "授权码key信息错误");
                break;
            case OnScanListener.PRIBERIO_KEY_ERROR:
                MessageUtil.showError(context, "授权码key信息错误");
                break;
            case OnScanListener.LOCATION_ERROR:
                MessageUtil.showError(context, "定位信息错误");
                break;
            case OnScanListener.SCAN_MODE_EXCEPTION:
                MessageUtil.showError(context, "扫码模式发生异常");
                break;
            case OnScanListener.SCAN_RESULT_EXCEPTION:
                MessageUtil.showError(context, "扫码结果发生异常");
                break;
            case OnScanListener.SCAN_RESULT_CODECOPY:
                MessageUtil.showError(context, "复制码");
                break;
            case OnScanListener.SCAN_MODE_ERROR:
                openWebPage(errinfo);
                return;
            default:
                MessageUtil.showError(context, "handleSDKData code error");
                break;
        }
        if (scanManager != null) scanManager.decodeReset();
    }


}
