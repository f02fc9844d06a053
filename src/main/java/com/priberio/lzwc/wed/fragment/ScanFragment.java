/*
 * Hosts the camera scanning screen: the view model drives the camera preview into a texture view,
 * while a transparent surface view layered on top draws the detected code position and success
 * effects. Scanning starts on each onResume and stops on onStop. Taps on the overlay become
 * refocus requests, and the flashlight button flips a local flag that updates both the icon and
 * the view model. LiveData from the view model feeds three observers that update the hint text and
 * the overlay, and for tracing scans pass the decoded result to the ScanResultsActivity host.
 * Cancel reports a null result to that host and removes the fragment.
 */
package com.priberio.lzwc.wed.fragment;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.priberio.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.lib.ui.widget.ScanHelperSurfaceView;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lzwc.base.fragment.AbsFragment;
import com.priberio.lzwc.global.model.NetState;
import com.priberio.lzwc.home.model.QccResultInfo;
import com.priberio.lzwc.home.model.QccResultState;
import com.priberio.lzwc.home.model.ScanHelperCodeAreaBean;
import com.priberio.lzwc.ui.activities.ScanResultsActivity;
import com.priberio.lzwc.wed.viewmodel.ScanFragmentViewModel;

/**
 * 扫描相机显示界面
 */
public class ScanFragment extends AbsFragment<ScanFragmentViewModel> {
    /**
     * Camera preview target, bound by ButterKnife; its measured height also sizes the overlay.
     */
    @BindView(R.id.autoFitTextureView)
    AutoFitTextureView mAutoFitTextureView;

    /**
     * Transparent overlay above the preview that draws the code position and success animations;
     * looked up in onViewCreated rather than bound.
     */
    private ScanHelperSurfaceView scanHelperSurfaceView;
    /**
     * Bound by ButterKnife and set to null on unbind, so showHint checks it before writing.
     */
    @BindView(R.id.hint_tv)
    TextView hint_tv;

    private ImageView flashlightIcon;

    /**
     * Integer value of a ScanType, starting at authenticIdentification until setScanType changes
     * it.
     */
    private int scanType = ScanType.authenticIdentification.getValue();
    /**
     * Local record of the torch state, starting off; both the icon and the view model follow it.
     */
    private boolean flashlightOn = false;

    @Override
    public void onResume() {
        super.onResume();

        // Restarts the preview each time the fragment returns to the foreground; paired with
        // stopScan in onStop.
        viewModel.startScan(getActivity(), mAutoFitTextureView);
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_scan;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        scanHelperSurfaceView = view.findViewById(R.id.surfaceView_scan_helper);
        flashlightIcon = view.findViewById(R.id.iv_flashlight_icon);

        view.findViewById(R.id.rl_flashlight_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleFlashlight();
            }
        });

        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeFragment();
            }
        });

        SurfaceHolder holder = scanHelperSurfaceView.getHolder();
        // Puts the overlay's surface above the window, and the transparent pixel format lets the
        // preview show through wherever nothing is drawn.
        scanHelperSurfaceView.setZOrderOnTop(true);
        holder.setFormat(PixelFormat.TRANSPARENT);

        // Passes tap coordinates reported by the overlay to the view model as a refocus point.
        scanHelperSurfaceView.setFocusRequestListener(new ScanHelperSurfaceView.FocusRequestListener() {
            @Override
            public void focusCenter(float x, float y) {
                viewModel.refocusAt(x, y);
            }
        });


        // Keeps the overlay exactly as tall as the preview so drawn positions line up with the
        // image; only the height is copied, and the guard skips setLayoutParams, and the relayout
        // it requests, when the heights already match.
        mAutoFitTextureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                int target_height = mAutoFitTextureView.getMeasuredHeight();
                if (target_height != scanHelperSurfaceView.getMeasuredHeight()) {
                    ViewGroup.LayoutParams helperLP = scanHelperSurfaceView.getLayoutParams();
                    helperLP.height = target_height;
                    scanHelperSurfaceView.setLayoutParams(helperLP);
                }
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        viewModel.stopScan();
    }

    /**
     * Despite its name, hands the given image view and the preview texture to the view model's
     * preview-assist setup and leaves flashlightIcon untouched.
     */
    public void setFlashlightIcon(ImageView ivHomeScanFlash) {
        viewModel.setPreviewAssist(ivHomeScanFlash, mAutoFitTextureView);
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    /**
     * Only delegates to the view model's computeClassName.
     */
    public void startScanning() {
        viewModel.computeClassName();
    }

    public void stopScanning() {
        viewModel.stopDecode();
    }

    /**
     * Colours the first occurrence of 内包装, or 外包装 if that is absent, in #1976D2 and the rest of
     * the hint in white by building an HTML string. For 扫描内包装二维码, s is 2 and e is 5, so Start is
     * 扫描 and End is 二维码. When both words appear only 内包装 is highlighted, and any other hint is set
     * as plain text.
     */
    public void showHint(String hint) {
        if (hint_tv != null) {
            if (hint.contains("内包装") || hint.contains("外包装")) {
                if (hint.contains("内包装")) {
                    //设置目标子字符串的起始坐标
                    int s = hint.indexOf("内包装");
                    //设置目标子字符串的结束坐标
                    //目标子字符串的长度
                    //结束坐标=起始坐标+搜索字符串的长度
                    int e = s + "内包装".length();

                    String Start = hint.substring(0, s);
                    String End = hint.substring(e, hint.length());

                    String NormalColorStart = "<font color=\"#FFFFFF\">" + Start + "</font>";
                    String ChangeColor = "<font color=\"#1976D2\">内包装</font>";
                    String NormalColorEnd = "<font color=\"#FFFFFF\">" + End + "</font>";

                    // Html.fromHtml turns the font tags into colour spans on the returned Spanned.
                    Spanned result = Html.fromHtml(NormalColorStart + ChangeColor + NormalColorEnd);

                    hint_tv.setText(result);
                } else {
                    //设置目标子字符串的起始坐标
                    int s = hint.indexOf("外包装");
                    //设置目标子字符串的结束坐标
                    //目标子字符串的长度
                    //结束坐标=起始坐标+搜索字符串的长度
                    int e = s + "外包装".length();

                    String Start = hint.substring(0, s);
                    String End = hint.substring(e, hint.length());

                    String NormalColorStart = "<font color=\"#FFFFFF\">" + Start + "</font>";
                    String ChangeColor = "<font color=\"#1976D2\">外包装</font>";
                    String NormalColorEnd = "<font color=\"#FFFFFF\">" + End + "</font>";

                    Spanned result = Html.fromHtml(NormalColorStart + ChangeColor + NormalColorEnd);

                    hint_tv.setText(result);
                }

            } else {
                hint_tv.setText(hint);
            }
        }
    }

    @Override
    protected void observeData() {
        // These observers are tied to the fragment's lifecycle, so they fire only while it is at
        // least started and are removed when it is destroyed.
        viewModel.getQccResultLiveData().observe(this, new Observer<QccResultInfo>() {
            @Override
            public void onChanged(@Nullable QccResultInfo qccResultInfo) {
                ScanType scanType = qccResultInfo.getScanType();
                QccResultState qccResultState = qccResultInfo.getQccResultState();
                String result = qccResultInfo.getResult();
                LogUtil.e(ScanFragment.class.getSimpleName(), "result:" + result);
                if (scanType == ScanType.authenticIdentification) { // 验证识伪码
                    switch (qccResultState) {
                        case ok:
                            break;
                        case ok_scan_resulted:
                            break;
                        case no_scan_resulted:
                            break;
                        default:
                            break;
                    }
                } else if (scanType == ScanType.tracing) {
                    // A network error only shows the hint; any other state for a tracing scan
                    // counts as success, plays the overlay's success effect and hands the result
                    // to the host, which must be a ScanResultsActivity for the cast to hold.
                    if (qccResultState == QccResultState.error_net) {
                        //显示网络欠佳
                        showHint(getResources().getString(R.string.network_exception_please_check_network_status));
                    } else {
                        //回调识别成功
                        scanHelperSurfaceView.drawCodeAreaOnTraceSuccess();
                        ((ScanResultsActivity) getActivity()).handleDecodeResult(result);
                    }
                }
            }
        });

        viewModel.observeNetState().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {

                // The observer is untyped, so the value is cast to NetState; having a network
                // clears the hint by showing an empty string.
                NetState netState = (NetState) o;
                if (netState.isHaveNet()) {
                    showHint("");
                } else {
                    //显示网络欠佳
                    showHint(getResources().getString(R.string.network_exception_please_check_network_status));
                }
            }
        });

        //返回二维码显示点的位置
        viewModel.getCodeAreaLiveData().observe(this, new Observer<ScanHelperCodeAreaBean>() {
            @Override
            public void onChanged(@Nullable ScanHelperCodeAreaBean codeAreaBean) {
                // A null payload carries no position and is ignored.
                if (codeAreaBean == null) {
                    return;
                }

                //成功动画播放中时不更新码区域
                if (!scanHelperSurfaceView.isTraceSuccessAnimationIdled() || !scanHelperSurfaceView.isVerifySuccessAnimationIdled()) {
                    return;
                }

                int codeStatusValue = codeAreaBean.getCodeStatusValue();
                int imageWidth = codeAreaBean.getImageWidth();
                int imageHeight = codeAreaBean.getImageHeight();
                int codeAreaCenterX = codeAreaBean.getCodeAreaCenterX();
                int codeAreaCenterY = codeAreaBean.getCodeAreaCenterY();

                // A position is drawn only when the status is non-negative and neither centre
                // coordinate is -1. For example, status 0 with centre (320, 240) in a 640x480
                // image is drawn, while an x of -1 clears the overlay once it is idle.
                if (codeStatusValue >= 0 && codeAreaCenterX != -1 && codeAreaCenterY != -1) {
                    scanHelperSurfaceView.drawCodeAreaCenter(imageWidth, imageHeight, codeAreaCenterX, codeAreaCenterY);
                } else {
                    scanHelperSurfaceView.cleanCodeAreaWhenIdle();
                }
            }
        });
    }

    @Override
    protected Object getInitialData() {
        return null;
    }

    /**
     * 点击闪光灯
     */
    private void toggleFlashlight() {
        // Flips the flag, then redraws the icon before telling the view model, so the icon shows
        // the requested state.
        if (flashlightOn) {
            flashlightOn = false;
        } else {
            flashlightOn = true;
        }
        updateFlashlightIcon(flashlightOn);

        //设置手电筒
        viewModel.setFlashlight(flashlightOn);
    }

    /**
     * 更新闪光灯icon
     */
    private void updateFlashlightIcon(boolean flashlightOn) {
        if (!flashlightOn) {
            flashlightIcon.setImageResource(R.mipmap.ic_flashlight_close);
        } else {
            flashlightIcon.setImageResource(R.mipmap.ic_flashlight_open);
        }
    }

    /**
     * 关闭当前Fragment
     */
    private void closeFragment() {
        // Reports a null result and asks the host to show its scan view again; with any other host
        // the notification is skipped but the fragment is still removed.
        if (getActivity() != null && getActivity() instanceof ScanResultsActivity) {
            ((ScanResultsActivity) getActivity()).handleDecodeResult(null);
            ((ScanResultsActivity) getActivity()).notifyScanViewDisplay(true);
        }

        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.remove(this);
        // commit schedules the removal rather than running it at once.
        fragmentTransaction.commit();
    }

    @Override
    public int getTitleResId() {
        return 0;
    }
}
