/*
 * Lets the signed-in user change their password. The old password is checked first, then the new
 * password and its confirmation; both are hashed with MD5Util.md5 and sent with the stored
 * username through mViewModel.updatePassword. dataObserver watches the view model's result and
 * turns it into a message for handler. handler then shows a toast and either finishes the screen
 * or closes the wait dialog. oldPassword and newPassword are shared fields, filled during a click
 * and read later in the same click.
 */
package com.priberio.lzwc.login.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.priberio.R;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lzwc.base.activity.AbsActivity;
import com.priberio.lzwc.common.util.MyToastUtil;
import com.priberio.lzwc.login.pojo.RequestResetPassword;
import com.priberio.lzwc.login.pojo.Result;
import com.priberio.lzwc.login.viewmodel.UpdatePasswordViewModel;
import com.priberio.lzwc.utils.StatusBarUtil;
import com.priberio.decode.utils.MD5Util;

/**
 * description ： 修改密码的页面
 */
public class ResetPasswordActivity extends AbsActivity<UpdatePasswordViewModel> implements View.OnClickListener {
    private static final String TAG = "ResetPasswordActivity";

    @BindView(R.id.input_oldPassword_EditText)
    EditText input_oldPassword_EditText;
    @BindView(R.id.input_password_EditText)
    EditText input_password_EditText;
    @BindView(R.id.input_confirm_password_EditText)
    EditText input_confirm_password_EditText;
    @BindView(R.id.reset_password_Confirm_btn)
    Button reset_password_Confirm_btn;
    @BindView(R.id.tv_account)
    TextView tv_account;

    /**
     * These are the message codes read by handler. dataObserver only ever sends resetSuccessMsg or
     * oldPasswordWrongMsg.
     */
    private final int resetSuccessMsg = 100;
    private final int userNotExistMsg = 101;
    private final int oldPasswordWrongMsg = 102;
    private final int defaultMsg = 99;

    /**
     * oldPassword is filled by validateOldPassword and read by submitReset, so validation must run
     * before submitting. newPassword is set back to "" on most failed checks.
     */
    private String newPassword = null;
    private String oldPassword = null;
    private  AlertDialog waitDialog = null;


    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * toasts and finish run on the UI thread even when a result is posted.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case resetSuccessMsg:
                    MyToastUtil.getInstance().show(getString(R.string.string_new_psw_have_reset));
                    // finish leads to onStop, and onStop closes the wait dialog, so the success
                    // path never dismisses it here.
                    finish();
                    break;
                case userNotExistMsg:
                    MyToastUtil.getInstance().show(getString(R.string.string_username_is_not_exist));
                    dismissWaitDialog();
                    break;
                case oldPasswordWrongMsg:
                    MyToastUtil.getInstance().show(getString(R.string.string_oldPassword_is_wrong));
                    dismissWaitDialog();
                    break;
                default:
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_view);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        initToolbar();
        bindListeners();
        initData();

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closes the wait dialog whenever the screen stops, covering both a finish after success
        // and the user leaving mid-request.
        dismissWaitDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyToastUtil.getInstance().cancel();
    }

    /**
     * 初始化toolbar
     */
    public void initToolbar() {
        initBackToolbar(getResources().getString(R.string.modify_password));
    }


    public void initData(){
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset_password_Confirm_btn:
                // submitReset runs only when the old password passes. The new-password checks
                // therefore never show while the old one is invalid.
                if (validateOldPassword()) {
                    submitReset();
                }
                break;
        }
    }

    /**
     * 设置按钮点击监听
     */
    public void bindListeners() {

        reset_password_Confirm_btn.setOnClickListener(this);
    }

    /**
     * 验证旧密码输入的合法性
     */
    public boolean validateOldPassword() {

        // Input is trimmed first, so a value of only spaces counts as empty. Example: "  abc  "
        // becomes "abc", whose length 3 fails the 6 to 18 check.
        oldPassword = input_oldPassword_EditText.getText().toString().trim();
        if (null == oldPassword) {
            input_oldPassword_EditText.setError(getString(R.string.string_Password_is_empty));
            return false;
        } else if (oldPassword.length() <= 0) {
            input_oldPassword_EditText.setError(getString(R.string.string_Password_is_empty));
            return false;
        } else if (oldPassword.length() < 6 || oldPassword.length() > 18) {
            input_oldPassword_EditText.setError(getString(R.string.string_lenth_of_inputting_content));
            return false;
        }

        return true;
    }

    /**
     * Checks the new password in order: empty, length 6 to 18, then an exact match with the
     * trimmed confirmation. A request is built only when all three pass. The length error is set
     * on the confirmation field.
     */
    public void submitReset() {

        newPassword = input_password_EditText.getText().toString().trim();
        if (null == newPassword) {
            input_password_EditText.setError(getString(R.string.string_Password_is_empty));
            newPassword = "";
        } else if (newPassword.length() <= 0) {
            input_password_EditText.setError(getString(R.string.string_Password_is_empty));
            newPassword = "";
        } else if (newPassword.length() < 6 || newPassword.length() > 18) {
            input_confirm_password_EditText.setError(getString(R.string.string_lenth_of_inputting_content));
        } else if (newPassword.equals(input_confirm_password_EditText.getText().toString().trim())) {
            // The dialog appears before the request goes out. A failure result closes it through
            // handler, and success closes it through onStop.
            showWaitDialog();
            RequestResetPassword request = new RequestResetPassword();
            // The username comes from shared preferences under "key_user_name" and falls back to
            // "" when nothing is stored.
            request.setUsername(SpUtil.getString(this,"key_user_name",""));
            // Only MD5 digests of both passwords go into the request; the typed text is not sent.
            request.setNewpassword(MD5Util.md5(newPassword));
            request.setOldpassword(MD5Util.md5(oldPassword));
            mViewModel.updatePassword(request);

        } else {

            input_confirm_password_EditText.setError(getString(R.string.string_password_is_empty_or_wrong));
            newPassword = "";
        }

    }

    /**
     * Replaces any dialog still showing, then builds a new one around a view whose loading
     * animation runs at constant speed. Tapping outside closes the dialog but does not stop the
     * pending request.
     */
    private void showWaitDialog() {

        // 防止旧对话框未销毁干净
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }

        LayoutInflater inflater = LayoutInflater.from(this);

        View waitView = inflater.inflate(R.layout.log_wait_dialog, null);

        // 获取进度加载的ImageView实例
        ImageView imageView = waitView.findViewById(R.id.imageview_load);
        // 把XML编写的动画文件转换为动画实例
        final Animation animationDrawable = AnimationUtils.loadAnimation(this, R.anim.dialog_loading_animation);
        // 匀速播放动画
        animationDrawable.setInterpolator(new LinearInterpolator());
        // 将动画放到imageview中
        imageView.startAnimation(animationDrawable);

        waitDialog = new AlertDialog.Builder(this)
                .create();

        waitDialog.setView(waitView, 0, 0, 0, 0);
        waitDialog.setCanceledOnTouchOutside(true);
        waitDialog.show();
    }

    /**
     * The field is not cleared here; the next showWaitDialog overwrites it.
     */
    private void dismissWaitDialog() {
        if (null != waitDialog) {
            waitDialog.dismiss();
        }

    }

    @Override
    //监听修改密码的结果
    protected void dataObserver() {
        super.dataObserver();
        // The raw Observer receives Object and casts it to Result. A null result or any code other
        // than "0" is reported as a wrong old password, so code "1" gives the oldPassword_is_wrong
        // toast.
        mViewModel.getUpdatePasswordResult().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleResult((Result) o);
            }

            public void handleResult(@Nullable Result result) {
                if (result != null && result.getCode().equals("0")) {
                    handler.sendEmptyMessage(resetSuccessMsg);
                } else {
                    handler.sendEmptyMessage(oldPasswordWrongMsg);
                }
            }
       });

    }


}
