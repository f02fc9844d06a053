/*
 * Runs the camera scanning screen: a TextureView shows the preview, and a transparent SurfaceView
 * layered above it draws where codes are found, with buttons to toggle the flash and to close.
 * Scanning follows the lifecycle, starting in onResume and stopping in onStop through
 * ScanFragmentViewModel. Two LiveData streams from that view model drive the screen: decode
 * results, which for tracing scans are handed to the hosting ScanResultsActivity, and code-area
 * positions, which are drawn on the overlay. Closing tells a ScanResultsActivity host to clear its
 * result and show its scan view, then removes this fragment.
 */
package com.priberio.lzwc.ui.fragment;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.priberio.R;
import com.priberio.decode.camera.view.AutoFitTextureView;
import com.priberio.decode.code.model.ScanType;
import com.priberio.lib.ui.widget.ScanHelperSurfaceView;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lzwc.base.fragment.AbsFragment;
import com.priberio.lzwc.entities.QccResultInfo;
import com.priberio.lzwc.entities.QccResultState;
import com.priberio.lzwc.entities.ScanHelperCodeAreaBean;
import com.priberio.lzwc.ui.activities.ScanResultsActivity;

public class ScanFragment extends AbsFragment<ScanFragmentViewModel> {

    private AutoFitTextureView textureView;
    private ImageView flashlightView;
    /**
     * Last flash state requested by this fragment; it starts off and changes only in toggleFlash,
     * which keeps the icon and the camera request in step with it.
     */
    private boolean flashOn = false;

    private int scanType = ScanType.authenticIdentification.getValue();

    private ScanHelperSurfaceView surfaceView;

    // 结果展示
    private TextView statusText;

    private void closeFragment() {
        if (getActivity() != null) {

            // Only a ScanResultsActivity host is told to clear its result and show its scan view;
            // the fragment is removed for any host.
            if (getActivity() instanceof ScanResultsActivity) {
                ((ScanResultsActivity) getActivity()).handleDecodeResult(null);
                ((ScanResultsActivity) getActivity()).notifyScanViewDisplay(true);
            }
        }

        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
    }

    private void updateFlashIcon(boolean flashOn) {
        if (!flashOn) {
            flashlightView.setImageResource(R.mipmap.a);
        } else {
            flashlightView.setImageResource(R.mipmap.b);
        }
    }

    private void toggleFlash() {
        if (flashOn) {
            flashOn = false;
        } else {
            flashOn = true;
        }

        updateFlashIcon(flashOn);
        viewModel.switchFlashlight(flashOn);
    }

    @Override
    public int getTitleResId() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.o;
    }

    @Override
    protected Object getInitialData() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera starts on each resume and stops in onStop, so returning to the screen
        // restarts scanning; the view model reinitialises the scanner on every start.
        viewModel.startScan(getActivity(), textureView);
    }

    @Override
    public void onStop() {
        super.onStop();
        viewModel.stopScan();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        textureView = view.findViewById(R.id.c);
        statusText = view.findViewById(R.id.k);

        observeResults();
        surfaceView = view.findViewById(R.id.b0);
        flashlightView = view.findViewById(R.id.r);

        view.findViewById(R.id.I).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toggleFlash();
            }
        });

        view.findViewById(R.id.G0).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeFragment();
            }
        });

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // Placing the overlay surface on top with a transparent format lets the preview show
        // through everywhere except where code areas are drawn.
        surfaceView.setZOrderOnTop(true);
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);

        surfaceView.setFocusRequestListener(new ScanHelperSurfaceView.FocusRequestListener() {

            @Override
            public void focusCenter(float x, float y) {
                viewModel.refocus(x, y);
            }
        });

        textureView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                    int oldRight, int oldBottom) {
                // The overlay is kept as tall as the preview so drawn positions line up with it;
                // the height is only reset when it differs, so layout passes triggered by the
                // change do not repeat it.
                int previewHeight = textureView.getMeasuredHeight();

                if (previewHeight != surfaceView.getMeasuredHeight()) {
                    ViewGroup.LayoutParams lp = surfaceView.getLayoutParams();
                    lp.height = previewHeight;
                    surfaceView.setLayoutParams(lp);
                }
            }
        });
    }

    protected void observeResults() {
        viewModel.getResultLiveData().observe(this, new Observer<QccResultInfo>() {

            @Override
            public void onChanged(@Nullable QccResultInfo qccResultInfo) {
                ScanType scanType = qccResultInfo.getScanType();
                QccResultState qccResultState = qccResultInfo.getQccResultState();
                String result = qccResultInfo.getResult();
                LogUtil.e(ScanFragment.class.getSimpleName(), "result:" + result);
                if (scanType == ScanType.authenticIdentification) {
                    switch (qccResultState) {
                        case error_net:
                        case ok: {
                            break;
                        }
                    }
                } else if (scanType == ScanType.tracing) {
                    // For a tracing scan a network error only shows a message; any other state
                    // draws the success mark on the overlay and passes the decoded text to the
                    // host, which must be a ScanResultsActivity.
                    if (qccResultState == QccResultState.error_net) {
                        showResultText(getResources().getString(R.string.Q));
                        return;
                    }

                    surfaceView.drawCodeAreaOnTraceSuccess();

                    ((ScanResultsActivity) getActivity()).handleDecodeResult(result);
                }
            }
        });

        viewModel.getCodeAreaLiveData().observe(this, new Observer<ScanHelperCodeAreaBean>() {

            @Override
            public void onChanged(@Nullable ScanHelperCodeAreaBean codeAreaBean) {
                if (codeAreaBean == null) {
                    return;
                }

                // New positions are applied only while neither success animation is running, so an
                // animation is not overwritten; updates arriving during one are dropped.
                if (surfaceView.isTraceSuccessAnimationIdled() && surfaceView.isVerifySuccessAnimationIdled()) {
                    int codeStatus = codeAreaBean.getCodeStatusValue();
                    int imgWidth = codeAreaBean.getImageWidth();
                    int imgHeight = codeAreaBean.getImageHeight();
                    int centerX = codeAreaBean.getCodeAreaCenterX();
                    int centerY = codeAreaBean.getCodeAreaCenterY();

                    // Drawing needs a non-negative status and both centre coordinates other than
                    // -1; for example status 2 with centre (-1, 300) clears the area instead.
                    boolean isDrawAreaFlag = !(codeStatus < 0 || (centerX == -1 || centerY == -1));

                    if (isDrawAreaFlag) {
                        surfaceView.drawCodeAreaCenter(imgWidth, imgHeight, centerX, centerY);
                    } else {
                        surfaceView.cleanCodeAreaWhenIdle();
                    }
                }
            }
        });
    }

    public void resetScan() {
        viewModel.resetDecode();
    }

    public void showResultText(final String result) {
        // Text arriving before the view is created is ignored.
        if (statusText == null) {
            return;
        }

        // The first occurrence of either three-character marker word is shown blue and the text
        // around it white; if both markers appear, the one tested first wins. Skipping place + 3
        // drops the marker: for result ab, marker, cd the marker sits at 2, so begin is ab and end
        // starts at 5, giving cd.
        if (result.contains("内包装") || result.contains("外包装")) {
            if (result.contains("内包装")) {
                int place = result.indexOf("内包装");
                String begin = result.substring(0, place);
                String end = result.substring(place + 3, result.length());
                String newStatus = "<font color=\"#FFFFFF\">" + begin + "</font>" + "<font color=\"#1976D2\">" + "内包装"
                        + "</font>" + "<font color=\"#FFFFFF\">" + end + "</font>";
                // Html.fromHtml turns the font tags into coloured spans for the TextView.
                statusText.setText(Html.fromHtml(newStatus));
            } else {
                int place = result.indexOf("外包装");
                String begin = result.substring(0, place);
                String end = result.substring(place + 3, result.length());
                String newStatus = "<font color=\"#FFFFFF\">" + begin + "</font>" + "<font color=\"#1976D2\">" + "外包装"
                        + "</font>" + "<font color=\"#FFFFFF\">" + end + "</font>";
                statusText.setText(Html.fromHtml(newStatus));
            }
        } else {
            // Text without either marker is shown as is, in the view's own colour.
            statusText.setText(result);
        }
    }

    public void setPreview(ImageView ivPreviewView) {
        // textureView is null until onViewCreated runs, so this should be called afterwards.
        viewModel.setPreviewAssist(ivPreviewView, textureView);
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void stopDecoding() {
        viewModel.stopDecode();
    }
}
