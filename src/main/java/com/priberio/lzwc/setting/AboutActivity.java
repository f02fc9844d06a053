/*
 * Shows the about screen with the app version and a link to the clause web page, and opens a
 * settings dialog when the image is long-pressed. The dialog's confirm handler acts on the text
 * typed in the top field. Entering "test" sets testModeEnabled. That flag unlocks the remaining
 * dialog commands and the address update, and it makes taps on the image count toward a
 * seven-taps-in-two-seconds trigger that turns on test info through AdditionMessageManage. The
 * flag lives only in this activity instance and starts false each time the activity is created.
 */
package com.priberio.lzwc.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.priberio.R;
import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lib.net.url.SaveLocalUrl;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.utils.StatusBarUtil;
import com.priberio.lzwc.wed.activity.WebActivity;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.WebType;

public class AboutActivity extends BaseActivity {
    @BindView(R.id.tv_version)
    TextView mTvVersion;
    @BindView(R.id.iv_1)
    ImageView imageView;

    private boolean debugFlag = false;
    /**
     * Holds the times of the last seven taps, oldest at index 0. It starts as all zeros, so until
     * seven taps have been recorded, index 0 still holds 0.
     */
    private long[] tapTimes = new long[7];
    /**
     * Set only by the dialog's confirm handler when the top field reads "test". Until then, image
     * taps are ignored and only "test" and "si" are acted on.
     */
    private boolean testModeEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_about);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);

        initViews();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        initBackToolbar(getResources().getString(R.string.about_us));
        mTvVersion.setText(SystemUtil.getVersionName(mContext));
    }

    /**
     * 点击监听
     */
    @OnClick({R.id.iv_1, R.id.tv_clause})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_1:
                if (!testModeEnabled) {
                    return;
                }
                // Shifts every timestamp one slot toward index 0, dropping the oldest, so that the
                // newest can be written to the last slot.
                System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
                tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
                // Fires when the oldest of the seven stored taps is no more than 2000 ms old. For
                // example, taps at 10000, 10300, up to 11800 ms leave 10000 in slot 0, and 10000
                // >= 11800 - 2000 = 9800. Because the window slides, each further quick tap fires
                // again.
                if (tapTimes[0] >= (SystemClock.uptimeMillis() - 2000)) {
                    ToastUtil.show(mContext, getResources().getString(R.string.enable_testing_mode));
                    new AdditionMessageManage().setTestInfo(true);
                }

                break;
            case R.id.tv_clause:
                // The page type is handed to the web screen through the event bus under
                // key_activity_web_info, not as an Intent extra, and it is posted before the jump.
                WebShowInfo info = new WebShowInfo();
                info.setWebType(WebType.clause);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", info);

                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
                break;
        }
    }

    @OnLongClick(R.id.iv_1)
    boolean onLongClick(View view) {
        switch (view.getId()) {
            case R.id.iv_1:

                showNetworkSettingDialog();
                break;
            default:
                break;
        }
        // Returning true consumes the long press, so the same gesture is not also delivered as a
        // click to onClick.
        return true;
    }

    /**
     * 启动调试
     */
    private void showNetworkSettingDialog() {
        // scanInput is added first, so the top field is the scan input and the bottom one is the IM
        // input.
        final EditText scanInput = new EditText(mContext);
        final EditText imInput = new EditText(mContext);
        // Stored addresses are shown only as hints. A field left untouched therefore yields empty
        // text, and on confirm that address is left as it is.
        String im = SaveLocalUrl.getLocatImIp(mContext);
        String scan = SaveLocalUrl.getLocatScanIp(mContext);

        if (!im.isEmpty()) {
            imInput.setHint(im);
        } else {
            imInput.setHint("im");
        }
        if (!scan.isEmpty()) {
            scanInput.setHint(scan);
        } else {
            scanInput.setHint("scan");
        }

        LinearLayout layout = new LinearLayout(mContext);

        layout.setOrientation(LinearLayout.VERTICAL);

        layout.addView(scanInput);
        layout.addView(imInput);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("you know ...")
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String scanText = scanInput.getText().toString();
                        String imText = imInput.getText().toString();

                        // Only the top field is checked for command words. "test" and "si" work at
                        // any time, but every other command needs testModeEnabled. Because "test"
                        // sets the flag here and ends this confirm, those commands take effect
                        // from the next dialog.
                        if ("test".equals(scanText)) {
                            testModeEnabled = true;
                        } else if ("si".equals(scanText)) {
                            Constants.DecodeImageInfo.isSave = true;
                        } else if (testModeEnabled) {
                            if ("camera1".equals(scanText)) {
                                CameraConfiguration.isUseCamera2 = false;
                            } else if ("camera2".equals(scanText)) {
                                CameraConfiguration.isUseCamera2 = true;
                            } else if ("clear".equals(scanText)) {
                                SaveLocalUrl.clearLocalUrl(mContext);
                                ToastUtil.show(mContext, getResources().getString(R.string.settings_cleared));
                            } else if ("wf".equals(scanText)) {
                                Constants.Test.isWriteTextInfo = true;
                            } else {
                                if (!scanText.isEmpty()) {
                                    if (!scanText.contains("http://")) {
                                        scanText = "http://" + scanText;
                                    }
                                    NetBaseUrl.setBaseURL(scanText);
                                    SaveLocalUrl.saveLocatScanUrl(mContext, scanText);
                                }

                                if (!imText.isEmpty()) {
                                    if (!imText.contains("http://")) {
                                        imText = "http://" + imText;
                                    }
                                    NetBaseUrl.setIMBaseUrl(imText);
                                    SaveLocalUrl.saveLocatIMUrl(mContext, imText);
                                }
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        })
                .setView(layout);
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
