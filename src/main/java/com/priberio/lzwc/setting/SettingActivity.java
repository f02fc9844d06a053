/*
 * Settings screen that shows the cache size, the app version and the device model. The quit row is
 * shown only when a stored user name is non-empty. One onClick switches on the row id to start an
 * update check, open the about screen, or show the confirm dialog for clearing the cache or
 * logging out. Logging out clears the stored name, posts a logged-out LoginInfo, disconnects XMPP,
 * then opens the login screen and finishes this one.
 */
package com.priberio.lzwc.setting;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.OnClick;

import com.priberio.R;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.utils.AppCacheDataManager;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.home.model.LoginInfo;
import com.priberio.lzwc.login.ui.LoginActivity;
import com.priberio.lzwc.utils.StatusBarUtil;
import com.priberio.lzwc.utils.download.DownloadAppUtil;
import com.priberio.lzwc.xmpp.manager.XmppConnectionManager;

import org.jivesoftware.smack.SmackException;

public class SettingActivity extends BaseActivity {


    @BindView(R.id.setting_tv_cache)
    TextView mTvCache;
    @BindView(R.id.setting_tv_version)
    TextView mTvVersion;
    @BindView(R.id.setting_ll_quit)
    LinearLayout mLinearLayoutQuit;
    @BindView(R.id.setting_tv_4)
    TextView mTv4;
    @BindView(R.id.setting_iv_4)
    ImageView mIv4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);

        initViews();
    }

    @SuppressLint("SetTextI18n")
    private void initViews() {
        initBackToolbar(getResources().getString(R.string.settings));

        String userName = SpUtil.getString(mContext, "key_user_name", "");
        // An absent or empty key_user_name counts as logged out and hides the quit row with its
        // icon and label.
        if (userName == null || userName.isEmpty()) {
            setLoggedInViewsVisible(false);
        } else {
            setLoggedInViewsVisible(true);
        }

        // If reading the cache size fails, the error is only printed and the label keeps its text
        // from the layout.
        try {
            // 获取缓存
            String cacheSize = AppCacheDataManager.getTotalCacheSize(mContext);
            mTvCache.setText(cacheSize);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // 获取版本信息
        mTvVersion.setText(SystemUtil.getVersionName(mContext));

        // Model
        TextView modelText = findViewById(R.id.tv_model);
        modelText.setText("Model:" + SystemUtil.getModel());
    }

    /**
     * 点击监听
     */
    @OnClick({R.id.setting_ll_quit, R.id.setting_ll_about, R.id.setting_ll_check_version, R.id.setting_ll_clear_cache})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_ll_check_version:
                new DownloadAppUtil().checkUpdate(this, true);
                break;
            case R.id.setting_ll_about:
                Intent intent = new Intent(mContext, AboutActivity.class);
                activityJumps(intent);
                break;
            case R.id.setting_ll_clear_cache:
                showClearCacheDialog();
                break;
            case R.id.setting_ll_quit:
                showLogoutDialog();
                break;
        }
    }

    private void showClearCacheDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.tips).setMessage(getResources().getString(R.string.sure_to_clean_cache_data))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The cache is cleared before the size is read again, so the label shows
                        // what remains after clearing.
                        AppCacheDataManager.clearAllCache(mContext);

                        try {
                            String cacheSize = AppCacheDataManager.getTotalCacheSize(mContext);
                            mTvCache.setText(cacheSize);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }


    /**
     * 弹出注销账号的二次提示框
     */
    private void showLogoutDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(R.string.tips).setMessage(getResources().getString(R.string.sure_to_log_out))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Steps run in order inside one try. If disconnection throws
                        // NotConnectedException, the stored name and the event have already been
                        // cleared, but the jump to login and onFinish are skipped and the user
                        // stays on this screen.
                        try {
                            //登出
                            SpUtil.putString(SettingActivity.this, "key_user_name", "");
                            LoginInfo loginInfo = new LoginInfo();
                            loginInfo.setLogin(false);
                            loginInfo.setUserName("");
                            LiveBus.getDefault().postStickyEvent("key_login_user_info", loginInfo);
                            // 断开im连接
                            XmppConnectionManager.getInstance().disConnection();

                            // 界面跳转
                            Intent intent = new Intent(mContext, LoginActivity.class);
                            activityJumps(intent);

                            onFinish();

                        } catch (SmackException.NotConnectedException e) {
                            e.printStackTrace();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * 控制登录后出现的view 显示/隐藏
     */
    private void setLoggedInViewsVisible(boolean visible) {
        // Hidden views are set to INVISIBLE rather than GONE, so they keep their space in the
        // layout.
        if (visible) {
            mIv4.setVisibility(View.VISIBLE);
            mLinearLayoutQuit.setVisibility(View.VISIBLE);
            mTv4.setVisibility(View.VISIBLE);
        } else {
            mIv4.setVisibility(View.INVISIBLE);
            mLinearLayoutQuit.setVisibility(View.INVISIBLE);
            mTv4.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 11001 reruns the update check. Other results go only to super.
        if (requestCode == 11001) {
            new DownloadAppUtil().checkUpdate(this, true);
        }
    }

}
