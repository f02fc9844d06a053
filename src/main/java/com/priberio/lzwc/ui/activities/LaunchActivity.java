/*
 * Runs the launch screen: it shows the service and privacy agreement until it has been accepted,
 * checks for an app upgrade and sets up a help video that plays from a tap on its cover view. The
 * agreement flag in shared preferences decides whether crash reporting starts at once or only
 * after the user accepts. The scan button leads to ScanningActivity only when the camera
 * permission is granted and the decode SDK reports a valid authorisation. A denied camera request
 * comes back through onRequestPermissionsResult under request code 10001 and leads to a settings
 * dialog or a toast. Lifecycle callbacks pause the video, restore its cover and dismiss any open
 * dialogs.
 */
package com.priberio.lzwc.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.priberio.R;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.App;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.entities.VersionUpgradeResponse;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.managers.VersionUpgradeManager;
import com.priberio.lzwc.utils.LaunchPermissionSettingsHelper;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.utils.LocationInfoUtil;
import com.priberio.lzwc.utils.SystemsUtil;
import com.priberio.lzwc.utils.WebType;
import com.priberio.lzwc.widget.dialog.InstallDialog;
import com.priberio.lzwc.widget.dialog.V2RoundDialogFragment;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.smtt.sdk.QbSdk;

import java.util.HashMap;
import java.util.Map;

public class LaunchActivity extends BaseActivity {

    /**
     * <p>权限相关对话框</p>
     */
    private QMUIDialog cameraPermissionDialog;
    /**
     * Kept in a field so the same dialog is not stacked on repeated denials and can be dismissed
     * in onDestroy.
     */
    private QMUIDialog permissionSettingsDialog;

    /**
     * <p>显示视频相关的界面控件</p>
     */
    private VideoView videoView;
    /**
     * Overlay drawn over the video; it is visible whenever playback is not running, and a tap on
     * it starts playback.
     */
    private View videoCoverView;

    /**
     * Created at most once per activity instance, on the first listener callback that reports an
     * available upgrade.
     */
    private InstallDialog installDialog;

    /**
     * <p>展示应用服务协议和隐私政策用户协议相关的对话框</p>
     */
    private void showPrivacyAgreementDialog(){

        // The flag is stored only by the positive button below, so the dialog appears on every
        // launch until the user accepts.
        boolean isAgreed = SpUtil.getBoolean(this, "service_and_privacy_agreement_agreed", false);

        // Crash reporting starts only after acceptance, either here on later launches or from the
        // positive button on the first.
        if(isAgreed){
            initCrashReport();
            return;
        }

        // The text needs two 《…》 pairs: the first becomes the service-clause link and the last the
        // privacy link. If it holds a single pair, both spans cover the same range.
        String text = getResources().getString(R.string.j0);

        QMUITouchableSpan serviceClauseTouchableSpan = new  QMUITouchableSpan(
                Color.parseColor("#2B72F6"),
                Color.parseColor("#CB2B72F6"),
                0,
                0) {
            @Override

            public void onSpanClick(View widget) {
                WebShowInfo webShowInfo = new WebShowInfo();
                webShowInfo.setWebType(WebType.clause);

                // Posted as a sticky event before the jump, so the chosen web type is waiting
                // under that key when WebActivity starts.
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", webShowInfo);
                Intent intent = new Intent(mContext, WebActivity.class);
                LaunchActivity.this.activityJumps(intent);
            }
        };

        QMUITouchableSpan agreementTouchableSpan = new  QMUITouchableSpan(
                Color.parseColor("#2B72F6"),
                Color.parseColor("#CB2B72F6"),
                0,
                0) {
            @Override

            public void onSpanClick(View widget) {
                WebShowInfo webShowInfo = new WebShowInfo();
                webShowInfo.setWebType(WebType.privacyAgreement);

                LiveBus.getDefault().postStickyEvent("key_activity_web_info", webShowInfo);
                Intent intent = new Intent(mContext, WebActivity.class);
                LaunchActivity.this.activityJumps(intent);
            }
        };
        SpannableString spannableString = new SpannableString(text);
        // The end index is one past 》, so the closing bracket is part of the link: with 《 at index
        // 2 and 》 at index 7, the span covers [2, 8).
        spannableString.setSpan(serviceClauseTouchableSpan, text.indexOf('《'), text.indexOf('》') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(agreementTouchableSpan, text.lastIndexOf('《'), text.lastIndexOf('》') + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        V2RoundDialogFragment dialog = new V2RoundDialogFragment.Builder()
                .setTitleRes(R.string.l0)
                .setMessage(spannableString)
                .setNegativeButton(R.string.G, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Declining closes the launch screen, and crash reporting is never
                        // started.
                        finish();
                    }
                })
                .setPositiveButton(R.string.b, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpUtil.putBoolean(v.getContext(), "service_and_privacy_agreement_agreed", true);
                        initCrashReport();
                    }
                })
                .build(false);
        dialog.showDialog(getSupportFragmentManager());
    }

    /**
     * <p>执行软件（软件有更新）升级相关操作</p>
     */
    private void checkVersionUpgrade(){

        // Shared instance; the listener is registered with the ScanningActivity simple name as its
        // tag.
        VersionUpgradeManager upgradeManager = VersionUpgradeManager.getInstance();

        upgradeManager.addListener(new VersionUpgradeManager.VersionUpgradeListener() {
            @Override
            public void onVersionChecked(boolean isUpgradeAvailable, VersionUpgradeResponse.DataBean dataBean) {
                if (isUpgradeAvailable){
                    // The null check stops a second upgrade dialog from opening if the listener
                    // fires again.
                    if (installDialog == null){
                        installDialog = new InstallDialog(LaunchActivity.this);
                        // Touches outside are ignored, so the only way to leave the dialog is
                        // through its own controls, which lead to the dismiss listener below.
                        installDialog.setCanceledOnTouchOutside(false);
                        installDialog.bindVersion(dataBean);
                        installDialog.show();

                        installDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Only forceUpdate == 1 counts as forced. Any other value just
                                // closes the dialog and the app stays usable.
                                if (dataBean.getForceUpdate() == 1) {
                                    // 强制更新时关闭更新弹框后退出应用
                                    ToastUtil.showLong(LaunchActivity.this,LaunchActivity.this.getResources().getString(R.string.H));
                                    SystemsUtil.finishAllTasks();
                                }
                            }
                        });
                    }
                }
            }
        }, ScanningActivity.class.getSimpleName());
    }

    /**
     * <p>初始化闪退服务</p>
     */
    private void initCrashReport(){
        // The strategy is built with the application context, so it does not hold a reference to
        // this activity.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(App.getInstance().getApplicationContext());

        // Both callbacks only defer to the default handling and add no extra crash data.
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback(){

            @Override
            public synchronized Map onCrashHandleStart(int crashType, String errorType, String errorMessage, String errorStack) {

                return super.onCrashHandleStart(crashType, errorType, errorMessage, errorStack);
            }

            @Override
            public synchronized byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType, String errorMessage, String errorStack) {

                return super.onCrashHandleStart2GetExtraDatas(crashType, errorType, errorMessage, errorStack);
            }
        });


        CrashReport.initCrashReport(getApplicationContext(), strategy);
    }

    /**
     * <p>初始化操作帮助视频</p>
     */
    private void setupHelpVideo(){
        videoView = findViewById(R.id.b1);
        // The video is streamed from a remote address each time and is not bundled with the app.
        videoView.setVideoURI(Uri.parse("https://cloud.helpvideo.example/gateway-nginx/app/help/video"));
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                //准备完成后定位到视频开头

                videoView.seekTo(0);

            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoCoverView.setVisibility(View.VISIBLE);
            }
        });

        // Only the listener and the URI are set here; playback waits until the cover is tapped.
        videoView.resume();

        // The completion listener reads this field, which is assigned here before the user can
        // start playback.
        videoCoverView = findViewById(R.id.p);
        videoCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoCoverView.setVisibility(View.INVISIBLE);
                videoView.start();//开始播放视频
            }
        });
    }

    /**
     * <p>初始化腾讯X5的内嵌网页引擎</p>
     */
    private void initX5WebEngine(){
        // Allows the web engine core to be downloaded over mobile data as well as over Wi-Fi.
        QbSdk.setDownloadWithoutWifi(true);
        // Both init callbacks are left empty, so scanning does not wait for the engine to finish
        // loading.
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
            }
        });

        // Engine settings are applied after the environment initialisation has been requested.
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("use_speedy_classloader", true);
        map.put("use_dexloader_service", true);
        QbSdk.initTbsSettings(map);
    }

    /**
     * <p>检测到用户未设置应用的相机权限，提示用户授予相关权限</p>
     */
    private void showCameraPermissionDialog(){

        // The cancel label is tinted with a library colour so it looks different from the grant
        // action.
        SpannableString spannableString = new SpannableString(getResources().getString(R.string.u));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)),
                0,
                spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The guard is checked after the span is built, so a repeated tap still builds the string
        // but does not show a second dialog.
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()){
            return;
        }

        cameraPermissionDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(R.string.t)
                .addAction(spannableString, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        // Dismissing without requesting leaves the permission ungranted, and
                        // scanning stays blocked.
                        dialog.dismiss();
                    }
                })
                .addAction(getResources().getString(R.string.Z), new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();

                        // 10001 is the request code that onRequestPermissionsResult checks for.
                        ActivityCompat.requestPermissions(LaunchActivity.this, new String[]{Manifest.permission.CAMERA}, 10001);
                    }
                }).create();
        cameraPermissionDialog.show();
    }

    /**
     * <p>（如果用户已授予定位相关权限）调用定位工具</p>
     */
    private void collectLocationIfPermitted(){
        // Both fine and coarse location must already be granted. This activity never requests
        // them, so location is collected only if they were granted elsewhere.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)==PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)==PackageManager.PERMISSION_GRANTED){
            LocationInfoUtil.startLocation();
        }
    }

    /**
     * Location collection and the web engine are started before the jump, so they run alongside
     * the scanning screen.
     */
    private void startScanning(){
        // 如果用户已授予定位相关权限，则调用定位工具
        collectLocationIfPermitted();
        initX5WebEngine();

        Intent intent = new Intent(this, ScanningActivity.class);
        startActivity(intent);
    }

    /**
     * <p>展示进入应用设置界面的dialog</p>
     */
    private void showPermissionSettingsDialog(int messageId){
        // Returns early while the dialog is open, so repeated denials do not stack dialogs.
        if (permissionSettingsDialog != null && permissionSettingsDialog.isShowing()){
            return;
        }

        SpannableString spannableString = new SpannableString(getResources().getString(R.string.u));
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(com.qmuiteam.qmui.R.color.b)),
                0,
                spannableString.length(),
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

        // The message is chosen by the caller; here it is only the rationale text R.string.r.
        permissionSettingsDialog = new QMUIDialog.MessageDialogBuilder(this)
                .setMessage(messageId)
                .addAction(spannableString, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                    }
                })
                .addAction(R.string.Y, new QMUIDialogAction.ActionListener() {
                    @Override
                    public void onClick(QMUIDialog dialog, int index) {
                        dialog.dismiss();
                        // Sends the user to the system settings screen for this app, where the
                        // permission can be changed by hand.
                        LaunchPermissionSettingsHelper.openAppSettings(LaunchActivity.this);
                    }
                })
                .create();
        permissionSettingsDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only request code 10001, the camera request, is handled; any other code only reaches the
        // superclass.
        switch (requestCode) {
            case 10001 :{
                // After request 10001 the camera permission is checked again rather than trusting
                // grantResults.
                if (ContextCompat.checkSelfPermission(LaunchActivity.this,
                        Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){

                    // 上面申请了之后，用户再次拒绝之后
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA)){
                        // While a rationale should still be shown, the settings dialog is offered;
                        // otherwise a centred toast with R.string.s is shown instead.
                        showPermissionSettingsDialog(R.string.r);
                    }else{
                        ToastUtil.showCenter(this, this.getResources().getString(R.string.s));
                    }
                }
                else if (SDKManager.getInstance().getAuthStatus()){
                    // Once the camera is granted scanning opens as from the scan button, only with a
                    // valid SDK authorisation.
                    startScanning();
                }else{
                    // Camera granted but the SDK authorisation is invalid: the same decode-library
                    // message as the scan button is shown.
                    Toast.makeText(this, getResources().getString(com.priberio.decode.R.string.s), Toast.LENGTH_SHORT).show();
                }

                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.h);

        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // The decode SDK is initialised before any click handler can call getAuthStatus on it.
        SDKManager.getInstance().initialize(App.getInstance());
        // 展示应用服务隐私和用户协议相关的对话框
        showPrivacyAgreementDialog();
        // 初始化视频控制
        setupHelpVideo();
        // 检查软件更新
        checkVersionUpgrade();

        // 应用使用手册点击事件
        View applicationManualView = findViewById(R.id.A);
        // Opens the manual through the same sticky-event path as the agreement links, with a
        // different web type.
        applicationManualView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebShowInfo webShowInfo = new WebShowInfo();
                webShowInfo.setWebType(WebType.applicationManual);

                LiveBus.getDefault().postStickyEvent("key_activity_web_info", webShowInfo);
                Intent intent = new Intent(mContext, WebActivity.class);
                LaunchActivity.this.activityJumps(intent);
            }
        });

        // 扫描事件绑定
        View scanningView = findViewById(R.id.C0);
        scanningView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Below Android 6.0, permissions are granted at install time, so the runtime
                // camera check is skipped.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        // 展示权限授予对话框
                        showCameraPermissionDialog();
                        // Returns here so scanning never starts without the camera; it continues
                        // from onRequestPermissionsResult once granted.
                        return;
                    }
                }

                // Authorisation is checked on each tap, after the permission check, so both must
                // pass before ScanningActivity opens.
                boolean isValid = SDKManager.getInstance().getAuthStatus();
                if (isValid){
                    startScanning();
                }else{
                    Toast.makeText(v.getContext(), LaunchActivity.this.getResources().getString(com.priberio.decode.R.string.s), Toast.LENGTH_SHORT).show();
                }
            }
        });
        
        // 设置页面
        View settingsView = findViewById(R.id.G);
        settingsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LaunchActivity.this, SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed and their fields cleared before the window goes away.
        if (cameraPermissionDialog != null && cameraPermissionDialog.isShowing()){
            cameraPermissionDialog.dismiss();
            cameraPermissionDialog = null;
        }

        if (permissionSettingsDialog != null && permissionSettingsDialog.isShowing()){
            permissionSettingsDialog.dismiss();
            permissionSettingsDialog = null;
        }

        if (videoView != null){
            // Releases the player's resources; the view itself is not reset.
            videoView.suspend();
        }
        if (installDialog != null && installDialog.isShowing()){
            installDialog.dismiss();
            installDialog.cancel();
            installDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back to the screen always shows the cover, so playback starts again only after a
        // tap.
        if (videoCoverView != null && videoCoverView.getVisibility() != View.VISIBLE){
            videoCoverView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Showing the cover on pause keeps the overlay and the player state consistent when the
        // screen returns.
        if (videoView != null && videoView.isPlaying()){
            videoView.pause();
            videoCoverView.setVisibility(View.VISIBLE);
        }
    }
}
