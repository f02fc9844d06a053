/*
 * Lets a user register with a phone number, an SMS verification code and a password. A code
 * request checks the number, makes a code with RandomUtils, records the number in codePhone and
 * asks the view model to send both. The observed send result becomes a handler message that either
 * starts a 120-second countdown on the button or shows a failure toast. A submit checks the
 * number, the code against generatedCode and codePhone, the running countdown, the password length
 * and the agreement box, and then posts an AccountInfo to the handler. The handler shows the
 * loading frame and runs AccountManager.register on an IO thread. The callback's result code is
 * routed back to onRegisterResult, which returns to the login screen on success.
 */
package com.priberio.lzwc.login.ui;

import android.app.AlertDialog;
import androidx.lifecycle.Observer;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.Nullable;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.priberio.R;
import com.priberio.lzwc.base.activity.AbsActivity;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.stack.ActivityStack;
import com.priberio.lzwc.common.util.NetworkChecker;
import com.priberio.lzwc.common.util.RandomUtils;
import com.priberio.lzwc.common.util.ToastHelper;
import com.priberio.lzwc.login.pojo.SendSmsResult;
import com.priberio.lzwc.login.viewmodel.SendSmsViewModel;
import com.priberio.lzwc.wed.activity.WebActivity;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.WebType;
import com.priberio.lzwc.xmpp.callback.RegisterCallBack;
import com.priberio.lzwc.xmpp.manager.AccountManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

public class RegistAccoutByTelNumberActivity extends AbsActivity<SendSmsViewModel> implements View.OnClickListener {

    private static final String TAG = "RegistAccoutByTelNumberActivity";
    @BindView(R.id.telephone_registing_input_telephone_number_EditText)
    EditText telephone_registing_input_telephone_number_EditText;
    @BindView(R.id.telephone_registing_input_identifying_EditText)
    EditText telephone_registing_input_identifying_EditText;
    @BindView(R.id.telephone_registing_obtain_identify_button)
    Button telephone_registing_obtain_identify_button;
    @BindView(R.id.telephone_registing_input_password_EditText)
    EditText telephone_registing_input_password_EditText;
    @BindView(R.id.telephone_registing_regist_account_btn)
    Button telephone_registing_regist_account_btn;
    @BindView(R.id.telephone_registing_agree_contract_CheckBox)
    CheckBox telephone_registing_agree_contract_CheckBox;
    @BindView(R.id.telephone_registing_contract)
    Button telephone_registing_contract;
    @BindView(R.id.telephone_is_show_password_checkbox)
    CheckBox telephone_is_show_password_checkbox;
    @BindView(R.id.show_password_btn)
    TextView show_password_btn;
    @BindView(R.id.regist_accout_by_tel_number_activity_loading_frame)
    FrameLayout loading_frame;
    @BindView(R.id.loading_img)
    ImageView loading_img;

    private String sendCode;
    private String phoneNumber = null;
    private String identifyCode = null;
    private String password = null;
    private String tempPhone = null;
    private Drawable background = null;
    private String tempText = null;
    private String registerPassword = null;
    private String tempCode = null;
    private String tempPassword = null;
    private Boolean tempFlag = null;
    /**
     * Set true on each countdown tick and false when the countdown ends; submitRegister accepts a
     * matching code only while it is true.
     */
    private Boolean countdownRunning = null;
    /**
     * Holds the most recent code sent, so a new request replaces the old one and submitRegister
     * compares the typed code against it.
     */
    private String generatedCode = null;
    /**
     * Set in requestIdentifyCode before sending; submitRegister also requires the typed number to
     * equal it.
     */
    private String codePhone = null; // the number the code was sent to
    /**
     * Filled from phoneNumber only after every check in submitRegister passes, and handed to the
     * login screen by backToLogin.
     */
    private String registeredPhone = "";
    private Animation loadingAnimation = null;

    /**
     * Message what codes for the SMS send outcome, posted from dataObserver and handled in
     * handler.
     */
    private final int sendSuccessWhat = 101;
    private final int sendFailWhat = 102;

    //显示/隐藏密码监听
    CompoundButton.OnCheckedChangeListener showPasswordListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Visible mode sets only the visible-password variation; hidden mode combines the text
            // class with the password variation.
            if (telephone_is_show_password_checkbox.isChecked()) {
                telephone_registing_input_password_EditText.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                telephone_registing_input_password_EditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_accout_by_tel_number_view);
        // The layout holds two forms: this one is hidden and the one below is shown.
        findViewById(R.id.register_by_tel_number_form).setVisibility(View.GONE);
        findViewById(R.id.regist_by_tel_number_form).setVisibility(View.VISIBLE);
        initTitle();
        initListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 标题
     */
    void initTitle() {
        this.showTitle(R.string.string_register, true, false);
    }

    /**
     * Builds a back-button toolbar titled with the string resource resId.
     */
    void showTitle(int resId, boolean showBack, boolean isRegister) {
        initBackToolbar(getString(resId));
    }

    /**
     * 生成验证码
     */
    private String generateIdentifyCode() {
        // The number is turned into a String and also stored, so the later comparison uses exactly
        // what was sent.
        generatedCode = "" + RandomUtils.randomNumber(6);
        return generatedCode;
    }

    private void initListeners() {
        // The agreement text is wrapped in u tags so Html.fromHtml renders it underlined.
        telephone_registing_contract.setText(Html.fromHtml("<u>" + getString(R.string.string_user_agreement_disclaimer) + "</u>"));
        telephone_is_show_password_checkbox.setOnCheckedChangeListener(showPasswordListener);
        show_password_btn.setOnClickListener(this);
        telephone_registing_obtain_identify_button.setOnClickListener(this);
        telephone_registing_regist_account_btn.setOnClickListener(this);
        telephone_registing_contract.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register_by_email_button://切换至邮箱注册
                closeActivity();
                break;
            case R.id.telephone_registing_obtain_identify_button://获取验证码
                // With no network the click does nothing: no code is made and no loading dialog
                // appears.
                if (!NetworkChecker.isNetworkAvailable(this)) {
                    return;
                }

                // The loading dialog shown next is dismissed by the sendSuccessWhat or
                // sendFailWhat branch of the handler.
                requestIdentifyCode();
                showLoadingDialog();
                break;
            case R.id.telephone_registing_regist_account_btn://手机注册
                submitRegister();
                break;
            case R.id.telephone_registing_contract://注册合同
                openContract();
                break;
        }
    }

    private void closeActivity() {
        this.finish();
    }

    private void openContract() {
        WebShowInfo webInfo = new WebShowInfo();
        webInfo.setWebType(WebType.clause);

        // The clause-type web info goes out on LiveBus under this key before WebActivity is
        // started.
        LiveBus.getDefault().postStickyEvent("key_activity_web_info", webInfo);

        Intent intent = new Intent(mContext, WebActivity.class);
        activityJumps(intent);
    }

    //注册提交
    private void submitRegister() {
        // After trimming, the number must be exactly 11 characters. No digit check is made here,
        // but the later match against codePhone ties it to a number that passed the digit check
        // when the code was requested.
        phoneNumber = telephone_registing_input_telephone_number_EditText.getText().toString().trim();
        if (phoneNumber == null) {
            telephone_registing_input_telephone_number_EditText.setError(getString(R.string.string_telephone_number_is_empty));
            return;
        } else {
            if (phoneNumber.length() == 0) {
                telephone_registing_input_telephone_number_EditText.setError(getString(R.string.string_telephone_number_is_empty));
                return;
            } else {
                if (phoneNumber.length() != 11) {
                    telephone_registing_input_telephone_number_EditText.setError(getString(R.string.string_telphone_number_is_useless));
                    return;
                }
            }
        }
        //验证码
        identifyCode = telephone_registing_input_identifying_EditText.getText().toString().trim();
        if (identifyCode == null) {
            telephone_registing_input_identifying_EditText.setError(getString(R.string.string_Identifying_is_empty));
            return;
        } else {
            if (identifyCode.length() == 0) {
                telephone_registing_input_identifying_EditText.setError(getString(R.string.string_Identifying_is_empty));
                return;
            }
        }
        //验证码是否正确 (and was sent to this number)
        if (!identifyCode.equals(generatedCode) || !phoneNumber.equals(codePhone)) {
            telephone_registing_input_identifying_EditText.setError(getString(R.string.string_identifying_is_wrong));
            return;
        } else {
            // A correct code is still refused once the countdown has finished.
            if (!countdownRunning) {
                telephone_registing_input_identifying_EditText.setError(getString(R.string.string_identifying_have_gone));
                return;
            }
        }
        //密码
        password = telephone_registing_input_password_EditText.getText().toString().trim();
        if (password == null) {
            telephone_registing_input_password_EditText.setError(getString(R.string.string_Password_is_empty));
            return;
        } else {
            if (password.length() == 0) {
                telephone_registing_input_password_EditText.setError(getString(R.string.string_Password_is_empty));
                return;
            } else {
                // Length must be 6 to 18 characters after trimming, inclusive: 5 fails, 6 and 18
                // pass, 19 fails.
                if (password.length() < 6 || password.length() > 18) {
                    telephone_registing_input_password_EditText.setError(getString(R.string.string_lenth_of_inputting_content));
                    return;
                }
            }
        }
        registerPassword = password;
        if (!telephone_registing_agree_contract_CheckBox.isChecked()) {
            ToastHelper.getInstance().show(getString(R.string.string_please_read_and_agree_the_contract));
            return;
        }
        registeredPhone = phoneNumber;


        AccountInfo accountInfo = new AccountInfo();
        accountInfo.phone = phoneNumber;
        accountInfo.password = registerPassword;
        accountInfo.host = "im.server.example";
        // Registration goes through the handler as what 65, whose branch unpacks the AccountInfo
        // and calls doRegister.
        Message msg = this.handler.obtainMessage();
        msg.what = 65;
        msg.obj = accountInfo;
        handler.sendMessage(msg);
    }


    //执行注册程序
    private void doRegister(AccountInfo accountInfo) {
        // Shows the loading frame through what 41; onRegisterResult hides it again through what
        // 42.
        this.handler.sendEmptyMessage(41);
        if (accountInfo != null) {
            // register runs inside an Observable subscribed on Schedulers.io(), off the main
            // thread. The emitter is never used, so the empty consumer receives nothing and the
            // result comes back only through RegisterCallBack.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                    AccountManager.getInstance().register(accountInfo.phone, accountInfo.password, new RegisterCallBack() {
                        @Override
                        public void onCallBack(int resultCode) {
                            // The result code is posted as what 15, so onRegisterResult runs on
                            // the handler's thread and not on the thread that calls back.
                            Message msg = handler.obtainMessage();
                            msg.what = 15;
                            msg.arg1 = resultCode;
                            handler.sendMessage(msg);
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String s) throws Exception {

                }
            });
        }
    }

    //注册账号信息
    class AccountInfo {
        public String phone;
        public String password;
        public String host;
    }

    /**
     * The handler is created with the activity on the main thread, so every branch below runs
     * there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    if (msg.obj != null) {
                        AccountInfo accountInfo = (AccountInfo) msg.obj;
                        doRegister(accountInfo);
                    }
                    break;
                case 15:
                    onRegisterResult(msg.arg1);//注册
                    break;
                case 41://显示等待动画
                    // A new animation is loaded each time and started at once on the loading
                    // image.
                    loadingAnimation = AnimationUtils.loadAnimation(RegistAccoutByTelNumberActivity.this, R.anim.dialog_loading_animation);
                    loading_frame.setVisibility(View.VISIBLE);
                    loading_img.setAnimation(loadingAnimation);
                    loadingAnimation.startNow();
                    break;
                case 42://消失等待动画
                    // Skipped when loading_img is null, as it is after the view bindings are
                    // cleared by unbind.
                    if (loading_img != null) {
                        loading_img.clearAnimation();
                        loading_frame.setVisibility(View.GONE);
                    }
                    break;
                case 65:
                    if (msg.obj != null) {
                        AccountInfo accountInfo = (AccountInfo) msg.obj;
                        doRegister(accountInfo);
                    }
                    break;
                case sendSuccessWhat:
                    dismissLoadingDialog();
                    //倒计时
                    ToastHelper.getInstance().show(getString(R.string.string_identifying_have_send));
                    telephone_registing_obtain_identify_button.setEnabled(false);
                    // Counts 120000 ms in 1000 ms ticks and shows the whole seconds left on the
                    // disabled button; for example, 119999 ms left shows "119s".
                    new CountDownTimer(120000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            telephone_registing_obtain_identify_button.setTextColor(getResources().getColor(R.color.menu_color));
                            telephone_registing_obtain_identify_button.setText(String.valueOf(millisUntilFinished / 1000) + "s");
                            countdownRunning = true;
                        }

                        @Override
                        public void onFinish() {
                            telephone_registing_obtain_identify_button.setText(getString(R.string.string_obtain_identifying));
                            telephone_registing_obtain_identify_button.setTextColor(getResources().getColor(R.color.links_color));
                            // Re-enabling the button allows a new request, and setting
                            // countdownRunning to false makes the old code fail in submitRegister.
                            telephone_registing_obtain_identify_button.setEnabled(true);
                            countdownRunning = false;
                        }
                    }.start();
                    break;
                case sendFailWhat:
                    dismissLoadingDialog();
                    String sendFailHintInfo = getString(R.string.string_send_fail_and_code_is);
                    // Formats the message with sendCode when sendCode is non-empty; otherwise
                    // shows the other fixed message.
                    String hintInfo = sendCode != null && sendCode.length() > 0 ? String.format(sendFailHintInfo, sendCode) : getString(R.string.string_send_fail_and_code_net);
                    ToastHelper.getInstance().show(hintInfo);
                    break;
                // A message whose what is the code field's view id fills that field with the
                // String in obj.
                case R.id.telephone_registing_input_identifying_EditText:
                    String codeValue = (String) msg.obj;
                    telephone_registing_input_identifying_EditText.setText(codeValue);
                    break;
            }
        }
    };

    /**
     * Hides the loading frame first for every result code. 12 goes back to login; 11, 13, 14 and
     * 19 each show a toast; any other code only hides the frame.
     */
    public void onRegisterResult(int resultCode)  {
        this.handler.sendEmptyMessage(42);
        switch (resultCode) {
            case 12://注册成功
                ToastHelper.getInstance().show(getString(R.string.string_register_success));
                backToLogin();
                break;
            case 11://注册无响应
                ToastHelper.getInstance().showError(getString(R.string.string_register_no_response_fail));
                break;
            case 13://注册失败，用户已存在
                ToastHelper.getInstance().showError(getString(R.string.string_register_exists_fail));
                break;
            case 14://注册失败
                ToastHelper.getInstance().show(getString(R.string.string_register_fail));
                break;
            case 19://注册账号fail
                ToastHelper.getInstance().showError(getString(R.string.string_register_account_result_fail_status_fail));
                break;
        }
    }

    //返回到登录页面，并将registeredPhone作为intent的键值对传给LoginActivity
    private void backToLogin() {
        // If a LoginActivity is already on the stack, this screen returns RESULT_OK with the phone
        // and password as extras. Otherwise it starts a new LoginActivity with the same extras but
        // a different "from" value.
        if (ActivityStack.find(LoginActivity.class) != null) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", "RegistAccoutByTelNumberActivity");
            intent.putExtra("RegistAccoutByTelNumberActivity", registeredPhone);
            intent.putExtra("RegistAccoutByTelNumberActivity_Password", registerPassword);
            setResult(RESULT_OK, intent);
            this.finish();
        } else {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("from", "RegistAccoutActivity");
            intent.putExtra("RegistAccoutByTelNumberActivity", registeredPhone);
            intent.putExtra("RegistAccoutByTelNumberActivity_Password", registerPassword);
            startActivity(intent);
            this.finish();
        }
    }

    private void requestIdentifyCode() {
        // Unlike submitRegister, this reads the number untrimmed, so any space makes the length or
        // digit check fail.
        String phoneNumber = telephone_registing_input_telephone_number_EditText.getText().toString();
        if (phoneNumber == null) {
            telephone_registing_input_telephone_number_EditText.setError(getString(R.string.string_telephone_number_is_empty));
            return;
        } else {
            if (phoneNumber.length() == 0) {
                telephone_registing_input_telephone_number_EditText.setError(getString(R.string.string_telephone_number_is_empty));
                return;
            } else {
                if (phoneNumber.length() != 11) {
                    telephone_registing_input_telephone_number_EditText.setError(getString(R.string.string_telphone_number_is_useless));
                    return;
                } else {
                    // [0-9]* with matches() needs every character to be a digit; with the length
                    // check, that means exactly 11 digits.
                    if (!Pattern.compile("[0-9]*").matcher(phoneNumber).matches()) {
                        telephone_registing_input_telephone_number_EditText.setError(getString(R.string.string_telphone_number_is_useless));
                        return;
                    }
                }
            }
        }
        // Recorded before sending, so submitRegister can tie the code to this number.
        codePhone = phoneNumber;
        try {
            mViewModel.sendSms(phoneNumber, generateIdentifyCode());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private AlertDialog loadingDialog = null;

    private void showLoadingDialog() {
        // A dialog still showing is dismissed before a new one is built, so at most one is on
        // screen.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
                loadingDialog = null;
            }
        }
        LayoutInflater inflater = LayoutInflater.from(RegistAccoutByTelNumberActivity.this);
        View waitView = inflater.inflate(R.layout.log_wait_dialog, null);
        ImageView loadingImage = waitView.findViewById(R.id.imageview_load);
        Animation anim = AnimationUtils.loadAnimation(RegistAccoutByTelNumberActivity.this, R.anim.dialog_loading_animation);
        anim.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(anim);
        loadingDialog = new AlertDialog.Builder(RegistAccoutByTelNumberActivity.this).create();
        loadingDialog.setView(waitView, 0, 0, 0, 0);
        loadingDialog.setCanceledOnTouchOutside(true);
        loadingDialog.show();
    }

    private void dismissLoadingDialog() {
        // Dismisses the dialog created by the most recent showLoadingDialog call.
        loadingDialog.dismiss();
    }

    @Override
    protected void dataObserver() {
        super.dataObserver();
        mViewModel.getSendSmsResult().observe(RegistAccoutByTelNumberActivity.this, new Observer<SendSmsResult>() {
            @Override
            public void onChanged(@Nullable SendSmsResult result) {
                // The status code "000000" counts as success; any other value takes the failure
                // branch.
                if (result.getStatusCode().equals("000000")) {
                    handler.sendEmptyMessage(sendSuccessWhat);
                } else {
                    handler.sendEmptyMessage(sendFailWhat);
                }
            }
        });
    }
}
