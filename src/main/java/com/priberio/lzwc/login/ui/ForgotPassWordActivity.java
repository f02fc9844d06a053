/*
 * Runs a three-step password recovery by phone: step one validates an 11-digit number, generates a
 * code locally, asks the view model to send it by SMS and starts a 120-second countdown; step two
 * checks the typed code and takes a new password; step three confirms and lets the user leave.
 * Clicks are routed through onClick, while view model results arrive in the observers registered
 * in dataObserver and are forwarded as message codes to messageHandler, which updates the UI and
 * switches panels via showStep. The fields identifyingCode, codePhone, inputPhone and countingDown
 * carry state between steps, so a code must be sent before it can be checked, and checked before a
 * reset can use the phone number.
 */
package com.priberio.lzwc.login.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.priberio.R;
import com.priberio.lzwc.base.activity.AbsActivity;
import com.priberio.lzwc.common.util.MathUtil;
import com.priberio.lzwc.common.util.MyToastUtil;
import com.priberio.lzwc.common.util.SystemUtils;
import com.priberio.lzwc.login.pojo.RequestResetPassword;
import com.priberio.lzwc.login.pojo.Result;
import com.priberio.lzwc.login.pojo.SendSmsResult;
import com.priberio.lzwc.login.viewmodel.SendSmsViewModel;
import com.priberio.lzwc.utils.StatusBarUtil;
import com.priberio.decode.utils.MD5Util;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

/**
 * mViewModel comes from AbsActivity, typed by the SendSmsViewModel parameter; this class is also
 * the click listener for every button it binds.
 */
public class ForgotPassWordActivity extends AbsActivity<SendSmsViewModel> implements View.OnClickListener {

    private LinearLayout stepOneView;
    private EditText phoneNumberEdit;
    private EditText identifyingCodeEdit;
    private Button obtainCodeButton;
    private Button findPasswordButton;
    private TextView findbackByEmailText;
    private LinearLayout stepTwoView;
    /**
     * resetPassword reads the new password from this field, and the show-password checkbox toggles
     * its masking.
     */
    private EditText emailUsernameEdit;
    private CheckBox showPasswordCheckBox;
    /**
     * Clicking it submits the new password through resetPassword.
     */
    private Button registAccountButton;
    private RelativeLayout stepThreeView;
    private Button jumpToLoginButton;

    /**
     * Read by the MSG_SEND_FAIL branch to choose the failure text; null or empty gives the generic
     * message.
     */
    private String smsErrorCode;

    private Drawable backgroundDrawable = null;

    /**
     * Last code generated locally; checkIdentifyingCode compares the typed code against it.
     */
    private String identifyingCode = null;
    private String codePhone = null; // the number the code was sent to
    /**
     * Set by checkIdentifyingCode and later sent as the username in resetPassword, so a reset
     * depends on a successful check having run first.
     */
    private String inputPhone = null;
    private String inputCode = null;
    private String newPassword = null;
    /**
     * True while the resend countdown runs; a matching code is accepted only inside this window.
     */
    private Boolean countingDown = false;

    private final String defaultCode = "0";

    /**
     * Step numbers understood by showStep and by message 84.
     */
    private final int STEP_ONE = 1;
    private final int STEP_TWO = 2;
    private final int STEP_THREE = 3;

    /**
     * what codes for messageHandler; the handler also reacts to 84 and to
     * R.id.et_identifying_code.
     */
    private final int MSG_SEND_SUCCESS = 101;
    private final int MSG_SEND_FAIL = 102;
    private final int MSG_RESET_SUCCESS = 103;
    private final int MSG_RESET_FAIL = 104;
    private final int MSG_PHONE_RESET_OK = 105;
    private final int MSG_PHONE_RESET_FAIL = 110;
    private final int MSG_EMAIL_HIT = 106;
    private final int MSG_UNUSED_107 = 107;
    private final int MSG_UNUSED_108 = 108;
    private final int MSG_UNUSED_109 = 109;

    private AlertDialog loadingDialog = null;


    /**
     * The layout must be set before bindViews looks up views, and views must be bound before
     * initStepView changes their visibility.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.forgot_password_view);

        StatusBarUtil.setColor(this, R.color.colorPrimary);
        setupToolbar();
        bindViews();
        initStepView();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Dismisses a still-visible loading dialog so it is not left attached to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

    private void setupToolbar() {
        initBackToolbar(getString(R.string.string_forget_pwd));
    }

    private void bindViews() {
        //stepView
        stepOneView = findViewById(R.id.forgot_password_step_one_view);
        phoneNumberEdit = findViewById(R.id.et_telephone_number);
        identifyingCodeEdit = findViewById(R.id.et_identifying_code);
        obtainCodeButton = findViewById(R.id.btn_obtain_identifying_code);
        findPasswordButton = findViewById(R.id.btn_find_password);
        findbackByEmailText = findViewById(R.id.tv_btn_findback_by_email);
        stepTwoView = findViewById(R.id.forgot_password_step_two_view);
        emailUsernameEdit = findViewById(R.id.email_find_input_username_EditText);
        showPasswordCheckBox = findViewById(R.id.email_is_show_password_checkbox);
        registAccountButton = findViewById(R.id.email_registing_regist_account_btn);
        stepThreeView = findViewById(R.id.forgot_password_step_three_view);
        jumpToLoginButton = findViewById(R.id.jump_into_login_activity_btn);

        obtainCodeButton.setOnClickListener(this);
        findPasswordButton.setOnClickListener(this);
        findbackByEmailText.setOnClickListener(this);
        // Underlines the link text by wrapping the string in <u> and parsing it as HTML.
        findbackByEmailText.setText(Html.fromHtml("<u>" + getString(R.string.string_find_password_by_email_button) + "</u>"));
        showPasswordCheckBox.setOnClickListener(this);
        registAccountButton.setOnClickListener(this);
        jumpToLoginButton.setOnClickListener(this);
    }

    private void initStepView() {
        showStep(STEP_ONE);
    }

    /**
     * Builds a new dialog on each call from log_wait_dialog with an animated image;
     * LinearInterpolator gives the animation a constant rate, and touching outside cancels the
     * dialog.
     */
    private void showLoadingDialog() {
        if (null != loadingDialog) {
            loadingDialog = null;
        }

        View view = LayoutInflater.from(ForgotPassWordActivity.this).inflate(R.layout.log_wait_dialog, null);
        ImageView loadingImage = view.findViewById(R.id.imageview_load);

        Animation animation = AnimationUtils.loadAnimation(ForgotPassWordActivity.this, R.anim.dialog_loading_animation);
        animation.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(animation);

        loadingDialog = new AlertDialog.Builder(this).create();
        loadingDialog.setView(view, 0, 0, 0, 0);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so the result observers and
     * onDestroy can call it without checks.
     */
    private void dismissLoadingDialog() {
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_obtain_identifying_code:// 获取验证码
                // Without a network connection the click does nothing and no message is shown.
                if (SystemUtils.isNetworkAvailable(this)) {
                    sendIdentifyingCode();
                }
                break;
            case R.id.btn_find_password:// 找回密码
                checkIdentifyingCode();
                break;
            case R.id.tv_btn_findback_by_email: {
                showEmailFindback();
            }
            break;
            // Switches the new-password field between visible text and masked password input.
            case R.id.email_is_show_password_checkbox: {
                if (showPasswordCheckBox.isChecked()) {
                    emailUsernameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    emailUsernameEdit.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                }
            }
            break;
            case R.id.email_registing_regist_account_btn: {
                resetPassword();
            }
            break;
            case R.id.jump_into_login_activity_btn: {
                finish();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Checks the trimmed number in order: empty, then length other than 11, then any non-digit;
     * the first failure sets an error on the field and returns without sending.
     */
    private void sendIdentifyingCode() {
        String phoneStr = phoneNumberEdit.getText().toString().trim();
        if (null != phoneStr) {
            if (phoneStr.length() == 0) {
                phoneNumberEdit.setError(getString(R.string.string_telephone_number_is_empty));
                return;
            } else if (phoneStr.length() != 11) {
                phoneNumberEdit.setError(getString(R.string.string_telphone_number_is_useless));
                return;
            } else if (!Pattern.compile("[0-9]*").matcher(phoneStr).matches()) {
                phoneNumberEdit.setError(getString(R.string.string_telphone_number_is_useless));
                return;
            } else {
                // generateIdentifyingCode also writes identifyingCode, so the second call in
                // sendSms replaces the value stored here; the field ends up holding exactly the
                // code that is sent, and codePhone records its number.
                identifyingCode = generateIdentifyingCode();
                codePhone = phoneStr;
                try {
                    // The dialog goes up before the request; the send-result observer dismisses
                    // it.
                    showLoadingDialog();
                    mViewModel.sendSms(phoneStr, generateIdentifyingCode());
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            phoneNumberEdit.setError(getString(R.string.string_telephone_number_is_empty));
            return;
        }
    }

    /**
     * Returns a new value from MathUtil.getRandomNumber(6) as a string and, as a side effect,
     * stores it in identifyingCode.
     */
    private String generateIdentifyingCode() {
        identifyingCode = "";
        identifyingCode = "" + MathUtil.getRandomNumber(6); // 得到6位验证码
        return identifyingCode;
    }

    private void checkIdentifyingCode() {
        inputPhone = phoneNumberEdit.getText().toString().trim();
        if (null != inputPhone) {
            // Only the length is checked here; the number must also equal codePhone below, which
            // already passed the digit check when the code was sent.
            if (inputPhone.length() != 11) {
                phoneNumberEdit.setError(getString(R.string.string_telphone_number_is_useless));
                return;
            }
        } else {
            phoneNumberEdit.setError(getString(R.string.string_telephone_number_is_empty));
            return;
        }

        inputCode = identifyingCodeEdit.getText().toString().trim();
        if (null != inputCode) {
            if (inputCode.length() == 0) {
                identifyingCodeEdit.setError(getString(R.string.string_Identifying_is_empty));
                return;
            }
        }

        // Both the code and the number must match what was sent: the right code typed after the
        // number was edited gives the wrong-code error, and the right code after the countdown
        // ended gives the expired-code error.
        if (inputCode.equals(identifyingCode) && inputPhone.equals(codePhone)) {
            if (countingDown) {
                showStep(STEP_TWO);
            } else {
                identifyingCodeEdit.setError(getString(R.string.string_identifying_have_gone));
            }
        } else {
            identifyingCodeEdit.setError(getString(R.string.string_identifying_is_wrong));
        }
    }

    /**
     * Accepts 6 to 18 characters inclusive, so 5 is rejected and 18 passes; the request uses
     * inputPhone as username and the password passed through MD5Util.md5, and its outcome arrives
     * in the reset-result observer.
     */
    private void resetPassword() {
        showLoadingDialog();

        newPassword = emailUsernameEdit.getText().toString();
        if (newPassword.length() == 0) {
            emailUsernameEdit.setError(getString(R.string.string_Password_is_empty));
            return;
        } else if (newPassword.length() < 6 || newPassword.length() > 18) {
            emailUsernameEdit.setError(getString(R.string.string_lenth_of_inputting_content));
            return;
        } else {
            RequestResetPassword resetPassword = new RequestResetPassword();
            resetPassword.setUsername(inputPhone);
            resetPassword.setNewpassword(MD5Util.md5(newPassword));
            mViewModel.resetPassword(resetPassword);
        }
    }

    /**
     * Created during field initialization on the main thread, so handleMessage runs on the main
     * looper and may touch views.
     */
    @SuppressLint("HandlerLeak")
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Lets a sender switch panels directly by step number.
                case 84: {
                    // arg1 carries the step to show
                    showStep(msg.arg1);
                }
                break;
                // Fills the code field with the string carried in msg.obj.
                case (R.id.et_identifying_code): {
                    String identifyString = (String) msg.obj;
                    identifyingCodeEdit.setText(identifyString);
                }
                break;
                // Locks the send button and starts a 120000 ms countdown ticking every 1000 ms;
                // the first tick also opens the acceptance window.
                case MSG_SEND_SUCCESS: {
                    MyToastUtil.getInstance().showToast(getString(R.string.string_identifying_have_send));
                    dismissLoadingDialog();
                    obtainCodeButton.setEnabled(false);
                    CountDownTimer countDownTimer = new CountDownTimer(120000, 1000) {

                        @Override
                        public void onTick(long millisUntilFinished) {
                            obtainCodeButton.setTextColor(getResources().getColor(R.color.menu_color));
                            // Integer division drops the fraction, so 45500 ms remaining shows
                            // "45S".
                            obtainCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + "S");
                            countingDown = true;
                        }

                        @Override
                        public void onFinish() {

                            obtainCodeButton.setText(getString(R.string.string_obtain_identifying));
                            obtainCodeButton.setTextColor(getResources().getColor(R.color.links_color));
                            obtainCodeButton.setEnabled(true);
                            countingDown = false;
                        }
                    };

                    countDownTimer.start();

                    break;
                }
                // smsErrorCode "160042" shows its own message and clears the phone field; any
                // other non-empty code is inserted into the string_send_fail_and_code_is template;
                // null or empty shows the string_send_fail_and_code_net text.
                case MSG_SEND_FAIL: {
                    dismissLoadingDialog();
                    String resultString = "";
                    if (null != smsErrorCode && smsErrorCode.length() > 0 && smsErrorCode.equals("160042")) {
                        resultString = getString(R.string.string_telephone_number_format_wrong);
                        MyToastUtil.getInstance().showToast(resultString);
                        phoneNumberEdit.setText("");
                    } else {
                        String msgKey = getString(R.string.string_send_fail_and_code_is);
                        String noMsgKey = getString(R.string.string_send_fail_and_code_net);
                        // Example: smsErrorCode "123" gives String.format(msgKey, "123").
                        if (null != smsErrorCode && smsErrorCode.length() > 0) {
                            resultString = String.format(msgKey, smsErrorCode);
                        } else {
                            resultString = noMsgKey;
                        }
                        MyToastUtil.getInstance().showToast(resultString);
                    }
                }
                break;
                case MSG_RESET_SUCCESS: {
                    MyToastUtil.getInstance().showToast(getString(R.string.string_new_psw_have_reset));
                }
                break;
                // Posted by the reset observer for any code other than "0" and "1".
                case MSG_RESET_FAIL: {
                    MyToastUtil.getInstance().showToast(getString(R.string.string_new_psw_reset_fail));
                }
                break;
                // Reset code "0": moves to the confirmation panel.
                case MSG_PHONE_RESET_OK: {
                    showStep(STEP_THREE);
                }
                break;
                // Reset code "1": shows the failure toast and clears the typed code.
                case MSG_PHONE_RESET_FAIL: {
                    MyToastUtil.getInstance().showToast(getString(R.string.string_telephone_reset_password_fail));
                    identifyingCodeEdit.setText("");
                }
                break;
                // Shows the hint and closes the screen.
                case MSG_EMAIL_HIT: {
                    MyToastUtil.getInstance().showToast(getString(R.string.string_forgot_pwd_email_hit));
                    finish();
                }
                default:
                    break;
            }

        }
    };

    /**
     * Makes exactly one of the three panels visible; any other number leaves visibility unchanged.
     */
    private void showStep(int stepNum) {
        switch (stepNum) {
            case (STEP_ONE): {
                stepOneView.setVisibility(View.VISIBLE);
                stepTwoView.setVisibility(View.GONE);
                stepThreeView.setVisibility(View.GONE);
            }
            break;
            case (STEP_TWO): {
                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.VISIBLE);
                stepThreeView.setVisibility(View.GONE);
            }
            break;
            case (STEP_THREE): {
                stepOneView.setVisibility(View.GONE);
                stepTwoView.setVisibility(View.GONE);
                stepThreeView.setVisibility(View.VISIBLE);
            }
            break;
            default:
                break;
        }

    }

    /**
     * Each observer is tied to this activity's lifecycle, dismisses the loading dialog, then
     * forwards a message code instead of touching views directly.
     */
    @Override
    protected void dataObserver() {
        super.dataObserver();
        mViewModel.getSendSmsResult().observe(this, new Observer<SendSmsResult>() {
            @Override
            public void onChanged(@Nullable SendSmsResult result) {
                dismissLoadingDialog();
                // Only the exact string "000000" counts as sent; any other status leads to the
                // MSG_SEND_FAIL handling.
                if (result.getStatusCode().equals("000000")) {
                    messageHandler.sendEmptyMessage(MSG_SEND_SUCCESS);
                } else {
                    messageHandler.sendEmptyMessage(MSG_SEND_FAIL);
                }
            }
        });
        mViewModel.getResetPasswordResult().observe(this, new Observer<Result>() {
            @Override
            public void onChanged(@Nullable Result result) {
                dismissLoadingDialog();
                // "0" moves to step three, "1" is the phone reset failure, and every other code
                // gives the generic reset-fail toast.
                switch (result.getCode()) {
                    case "0":
                        messageHandler.sendEmptyMessage(MSG_PHONE_RESET_OK);
                        break;
                    case "1":
                        messageHandler.sendEmptyMessage(MSG_PHONE_RESET_FAIL);
                        break;
                    default:
                        messageHandler.sendEmptyMessage(MSG_RESET_FAIL);
                        break;
                }
            }
        });
    }

    private void showEmailFindback() {

    }

}
