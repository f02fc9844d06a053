/*
 * Runs the sign-up screen where a user registers an account with an 11-digit phone number, an SMS
 * verification code and a password. Tapping the code button checks the number and asks
 * SendSmsViewModel to send a locally generated code, and the view model's result is observed in
 * dataObserver. Tapping register checks the number, the code, the countdown, the password and the
 * agreement tick box in that order, then hands a RegisterUser to AccountManager on an io thread.
 * The single Handler is the hub: every UI change, including the register callback's result, is
 * posted to it as an integer message code and applied on the main thread.
 */
package com.priberio.lzwc.login.ui;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.qmuiteam.qmui.skin.QMUISkinManager;
import com.qmuiteam.qmui.span.QMUITouchableSpan;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.popup.QMUIPopup;
import com.qmuiteam.qmui.widget.popup.QMUIPopups;
import com.qmuiteam.qmui.widget.textview.QMUISpanTouchFixTextView;
import com.priberio.R;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.manager.ActivityManage;
import com.priberio.lzwc.base.activity.AbsActivity;
import com.priberio.lzwc.common.util.MathUtil;
import com.priberio.lzwc.common.util.MyToastUtil;
import com.priberio.lzwc.common.util.SystemUtils;
import com.priberio.lzwc.login.pojo.SendSmsResult;
import com.priberio.lzwc.login.viewmodel.SendSmsViewModel;
import com.priberio.lzwc.utils.StatusBarUtil;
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

public class RegisterAccountByTelNumberActivity extends AbsActivity<SendSmsViewModel>  implements View.OnClickListener{

    /********************private变量**********************/
    private static final String TAG = "RegisterAccountByTelNumberActivity";
    // 标记用户是否勾选同意服务协议和隐私政策
    private boolean mIsAgree = false;
    // 服务协议和隐私政策布局
    private View mAgreementAndPrivacyAgreement;
    // 服务协议和隐私政策勾选框
    private ImageView mImgCheckboxAgreementStatus;
    // 服务协议和隐私政策提示
    private QMUIPopup mAgreementAndPrivacyPopup;

    /**
     * Filled from the input fields by submitRegister each time it runs; they keep the last values
     * read, not live field contents.
     */
    String telephone = null; // 电话号码
    String identifyingCode = null; // 验证码
    String password = null; // 注册密码

    String registOldID  = null;
    String registNameID = null;
    String registNewsID = null;
    String server = null;
    Drawable mIdentifyingDrawable = null;

    // 记录注册成功的密码字符串
    private String registPW = null;
    /**
     * Set by generateVerifyCode on every code request, so only the most recently sent code is
     * accepted by submitRegister.
     */
    private String verifyCode = null;
    /**
     * Stored untrimmed, but only after requestIdentifyCode has checked it is exactly 11 characters
     * of 0-9, so it can equal the trimmed number read in submitRegister.
     */
    private String verifyPhone = null; // the number the code was sent to
    Boolean isFromInternet = null;
    /**
     * Null until the first code is sent successfully, true from the first countdown tick, and
     * false once the timer finishes; submitRegister accepts a code only while it is true.
     */
    Boolean isCountDownHaveGoOver = null;

    /* 验证码 */
    private String sendCode;

    // 注册前保存电话号码
    String RegisteredTelephone = "";
    /**********************Android UI 组件变量**********************/
    @BindView(R.id.et_telephone_number)
    EditText     mTelephoneNumberEt;
    @BindView(R.id.et_identifying_code)
    EditText     mIdentifyingCodeEt;
    @BindView(R.id.btn_obtain_identify_code)
    Button       mObtainIdentifyCodeBtn;
    @BindView(R.id.et_password)
    EditText     mPasswordEt;
    @BindView(R.id.btn_register)
    Button       mRegisterBtn;
    @BindView(R.id.cb_show_or_hide_password)
    CheckBox     mShowOrHidePasswordCb;
    @BindView(R.id.tv_btn_show_password)
    TextView     mShowPasswordTvBtn;

    /*****************加载Handler*************************/
    @BindView(R.id.regist_accout_by_tel_number_activity_loading_frame)
    FrameLayout loading_frame;
    @BindView(R.id.loading_img)
    ImageView loading_img;

    /********************声明变量的数值********************/
    private final int sendSuccessWhat = 101;
    private final int sendFailWhat = 102;

    /********************需要实现的接口方法或内部类********************/
    /**
     * 当密码可见性check状态改变时更是让密码可见或不可见
     */
    CompoundButton.OnCheckedChangeListener passwordVisibilityListener = new CompoundButton.OnCheckedChangeListener() {
        // Reads the checkbox itself rather than isChecked; both give the same state because the
        // listener is attached to that checkbox.
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mShowOrHidePasswordCb.isChecked()) {
                mPasswordEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            } else {
                mPasswordEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }
        }
    };

    /********************其他系统变量或方法********************/
    private AlertDialog waitDialog = null; // 加载框的dialog

    /********************Activity的方法********************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setupViews calls findViewById, so the layout must be set before it runs or those lookups
        // find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_accout_by_tel_number_view);

        StatusBarUtil.setColor(this, R.color.colorPrimary);

        this.setupToolbar();
        this.setupViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    Animation loadingAnimation = null;

    /**
     * 在主线程中更新UI
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // Cases 65 and 10 do the same thing; both expect msg.obj to be a RegisterUser and
                // skip a null one.
                case 65:
                    // 提交注册
                    if (msg.obj != null) {
                        doRegister((RegisterUser) msg.obj);
                    }
                    break;
                case 15:
                    // 注册结果
                    onRegisterResult(msg.arg1);
                    break;
                case 10:
                    if (msg.obj != null) {
                        doRegister((RegisterUser) msg.obj);
                    }
                    break;
                case sendSuccessWhat:
                    // 验证码发送成功
                    dismissWaitDialog();

                    MyToastUtil.getInstance().show(getString(R.string.string_identifying_have_send));
                    // 启动倒计时
                    mObtainIdentifyCodeBtn.setEnabled(false);
                    // Counts 120 s down in 1 s steps; e.g. a tick with 119500 ms left shows "119s"
                    // because integer division drops the fraction.
                    new CountDownTimer(120000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mObtainIdentifyCodeBtn.setTextColor(getResources().getColor(R.color.menu_color));
                            mObtainIdentifyCodeBtn.setText(millisUntilFinished / 1000 + "s");
                            // Set on every tick, so the flag turns true about as soon as the timer
                            // starts and stays true until onFinish.
                            isCountDownHaveGoOver = true;
                        }

                        @Override
                        public void onFinish() {
                            mObtainIdentifyCodeBtn.setText(getString(R.string.string_obtain_identifying));
                            mObtainIdentifyCodeBtn.setTextColor(getResources().getColor(R.color.links_color));
                            // Re-enabling only here means a new code cannot be requested until the
                            // 120 s have passed.
                            mObtainIdentifyCodeBtn.setEnabled(true);
                            isCountDownHaveGoOver = false;
                        }
                    }.start();
                    break;
                case sendFailWhat:
                    // 验证码发送失败
                    dismissWaitDialog();

                    String failFormat = getString(R.string.string_send_fail_and_code_is);
                    String message="";
                    if(sendCode != null && sendCode.length() > 0)
                    {
                        // failFormat is expected to contain one format placeholder that receives
                        // sendCode.
                        message = String.format(failFormat,sendCode);
                    }
                    else
                    {
                        message=getString(R.string.string_send_fail_and_code_net);
                    }

                    MyToastUtil.getInstance().show(message);
                    break;
                // Keyed on a view id rather than a small number; msg.obj must be the code as a
                // String.
                case R.id.et_identifying_code:
                    /* 输入框自动填充验证码 */
                    String code = (String) msg.obj;
                    mIdentifyingCodeEt.setText(code);
                    break;
                case 41:
                    // 显示加载动画
                    loadingAnimation = AnimationUtils.loadAnimation(RegisterAccountByTelNumberActivity.this, R.anim.dialog_loading_animation);
                    loading_frame.setVisibility(View.VISIBLE);
                    loading_img.setAnimation(loadingAnimation);//给imageview 设置一个动画
                    loadingAnimation.startNow(); //开始动画
                    break;
                case 42:
                    /*关闭数据加载框*/
                    if (loading_img != null) {
                        loading_img.clearAnimation();
                        loading_frame.setVisibility(View.GONE);//让他消失
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /********************然后是其他方法********************/

    //设置toolbar
    void setupToolbar() {
        setupTitleBar(R.string.string_register, true, false);
    }

    //自定义toolbar
    void setupTitleBar(int title, boolean showBack, boolean showForward) {
        this.initBackToolbar(getString(title));
    }

    /*********************
     *
     *   注册账号的代码
     *
     */
    class RegisterUser {
        public String account;
        public String password;
        public String server;
    }


    /**
     * Stores the code in verifyCode as well as returning it, so the string sent by SMS and the one
     * compared later are the same; the "" + turns the result into a String.
     */
    private String generateVerifyCode() {
        verifyCode = "" + MathUtil.getRandomCode(6);
        return verifyCode;
    }

    private void setupViews() {
        mShowOrHidePasswordCb.setOnCheckedChangeListener(passwordVisibilityListener); // 当密码check状态改变时更是让密码可见或不可见
        mShowPasswordTvBtn.setOnClickListener(this);
        mObtainIdentifyCodeBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);

        // The agreement row is kept so showAgreementTip can shake it later.
        mAgreementAndPrivacyAgreement = findViewById(R.id.ll_service_agreement_and_privacy_agreement);
        QMUISpanTouchFixTextView tvServiceAgreementAndPrivacyAgreement = findViewById(R.id.tv_service_agreement_and_privacy_agreement);
        tvServiceAgreementAndPrivacyAgreement.setMovementMethodDefault();
        String postfices = getResources().getString(R.string.login_warning_about_agreement);
        QMUITouchableSpan clauseSpan = new QMUITouchableSpan(Color.parseColor("#2B72F6"),
                Color.parseColor("#CB2B72F6"), 0, 0) {
            @Override
            public void onSpanClick(View widget) {//条款
                WebShowInfo webShowInfo=new WebShowInfo();
                webShowInfo.setWebType(WebType.clause);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", webShowInfo);
                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        };
        QMUITouchableSpan privacySpan = new QMUITouchableSpan(Color.parseColor("#2B72F6"),
                Color.parseColor("#CB2B72F6"), 0, 0) {
            @Override
            public void onSpanClick(View widget) {//隐私
                WebShowInfo webShowInfo=new WebShowInfo();
                webShowInfo.setWebType(WebType.privacyAgreement);
                LiveBus.getDefault().postStickyEvent("key_activity_web_info", webShowInfo);

                Intent intent = new Intent(mContext, WebActivity.class);
                activityJumps(intent);
            }
        };
        SpannableString spannableString = new SpannableString(postfices);
        // The text must contain two 《…》 pairs: the first pair becomes the service-terms link and
        // the last pair the privacy link. E.g. for "同意《A》和《B》" the spans cover [2,5) and [6,9),
        // each including both brackets.
        spannableString.setSpan(clauseSpan, postfices.indexOf('《'), postfices.indexOf('》') + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(privacySpan, postfices.lastIndexOf('《'), postfices.lastIndexOf('》') + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        tvServiceAgreementAndPrivacyAgreement.setText(spannableString);
        mImgCheckboxAgreementStatus = findViewById(R.id.iv_check_box_agreement_status);
        // Both the tick image and the text toggle agreement, so tapping anywhere in the text
        // outside a link also flips the box.
        mImgCheckboxAgreementStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAgreement();
            }
        });

        tvServiceAgreementAndPrivacyAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAgreement();
            }
        });
    }

    private void toggleAgreement() {
        // mIsAgree and the checkbox image are flipped together so the icon always matches the flag
        // submitRegister reads.
        mIsAgree = !mIsAgree;
        if (mIsAgree) {
            mImgCheckboxAgreementStatus.setImageResource(R.drawable.qmui_icon_checkbox_checked);
        } else {
            mImgCheckboxAgreementStatus.setImageResource(R.drawable.qmui_icon_checkbox_normal);
        }
    }

    // 注册按钮监听事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_obtain_identify_code: {
                // With no network the tap does nothing: no dialog, no request and no error text.
                if (SystemUtils.isNetworkAvailable(this)) {
                    requestIdentifyCode();
                    // The wait dialog is closed by the send-success or send-failure message.
                    showWaitDialog();
                    return;
                }
                break;
            }
            case R.id.btn_register: {
                submitRegister();
                break;
            }
            case R.id.register_by_email_button: {
                goBack();
                break;
            }
            default:
                break;
        }
    }

    private void showAgreementTip() {
        TextView agreeTip = new TextView(this);
        agreeTip.setText(getResources().getString(R.string.need_agreed_agreement_to_register));
        agreeTip.setTextColor(Color.WHITE);
        agreeTip.setPadding(QMUIDisplayHelper.dp2px(this, 10), QMUIDisplayHelper.dp2px(this, 10), QMUIDisplayHelper.dp2px(this, 10), QMUIDisplayHelper.dp2px(this, 10));
        // Anchored to the tick box so the tip points at what the user must tap.
        mAgreementAndPrivacyPopup = QMUIPopups.popup(this)
                .preferredDirection(1)
                .view(agreeTip)
                .bgColor(Color.parseColor("#5A5A5A"))
                .shadow(true)
                .arrow(true)
                .skinManager(QMUISkinManager.defaultInstance(RegisterAccountByTelNumberActivity.this))
                .edgeProtection(QMUIDisplayHelper.dp2px(RegisterAccountByTelNumberActivity.this, 8))
                .animStyle(4)
                .show(mImgCheckboxAgreementStatus);
        // Dismisses the tip after 1500 ms; the null check covers the field not being set.
        agreeTip.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAgreementAndPrivacyPopup != null) {
                    mAgreementAndPrivacyPopup.dismiss();
                }
            }
        }, 1500);
        // Shakes the agreement row sideways through -10, 10, -5 and 5 pixels over 600 ms to draw
        // attention to it.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mAgreementAndPrivacyAgreement,
                "translationX", new float[] {-10f, 10f, -5, 5});
        objectAnimator.setDuration(600);
        objectAnimator.start();
    }

    private void goBack() {
        finish();
    }

    /**
     * 提交注册
     */
    private void submitRegister() {
        telephone = mTelephoneNumberEt.getText().toString().trim();
        // 电话是否存在
        if (telephone != null) {
            // 电话是否为空
            if (telephone.length() != 0) {
                // 电话是否不为11位数字
                if (telephone.length() != 11) {
                    mTelephoneNumberEt.setError(getString(R.string.string_telphone_number_is_useless));
                    return;
                }
            } else { // empty
                mTelephoneNumberEt.setError(getString(R.string.string_telephone_number_is_empty));
                return;
            }
        } else {
            mTelephoneNumberEt.setError(getString(R.string.string_telephone_number_is_empty));
            return;
        }

        identifyingCode = mIdentifyingCodeEt.getText().toString().trim();
        //验证码是否存在
        if (identifyingCode != null) {
            //验证码是否为空
            if (identifyingCode.length() != 0) {
                // 验证码是否与生成的验证码相等 (and was sent to this number)
                if (!identifyingCode.equals(verifyCode) || !telephone.equals(verifyPhone)) {
                    mIdentifyingCodeEt.setError(getString(R.string.string_identifying_is_wrong));
                    return;
                }
            } else {
                mIdentifyingCodeEt.setError(getString(R.string.string_Identifying_is_empty));
                return;
            }
        } else {
            mIdentifyingCodeEt.setError(getString(R.string.string_Identifying_is_empty));
            return;
        }

        // Rejects a correct code once the 120 s countdown has finished.
        if (!(isCountDownHaveGoOver)) {

            mIdentifyingCodeEt.setError(getString(R.string.string_identifying_have_gone));
            return;
        }

        password = mPasswordEt.getText().toString().trim();
        // 密码是否存在
        if (password != null) {
            // 密码是否为空
            if (password.length() != 0) {
                // 密码是否为6到18位
                if (!(password.length() >= 6 && password.length() <= 18)) {
                    mPasswordEt.setError(getString(R.string.string_lenth_of_inputting_content));
                    return;
                }
            } else {
                mPasswordEt.setError(getString(R.string.string_Password_is_empty));
                return;
            }
        } else {
            mPasswordEt.setError(getString(R.string.string_Password_is_empty));
            return;
        }

        // Set before the agreement check, so a password is kept even if the user still has to tick
        // the box.
        registPW = password;
        if (!mIsAgree) {
            showAgreementTip();
            return;
        }

        /*********************
         **  到此部分 是注册的用户信息了，所以应该在注册前保存当前的注册账号
         */
        RegisteredTelephone = telephone;

        RegisterUser user = new RegisterUser();
        user.account = telephone;
        user.password = registPW;
        user.server = "public.server.example";
        // Registration is posted to the Handler rather than called directly, so doRegister runs on
        // a later pass of the main loop.
        Message msg = handler.obtainMessage();
        msg.what = 65;
        msg.obj = user;
        handler.sendMessage(msg);
    }

    /**
     * 注册
     *
     * @param user
     */
    private void doRegister(final RegisterUser user) {
        // Shows the loading overlay before the call starts; onRegisterResult hides it with message
        // 42.
        handler.sendEmptyMessage(41);
        if (user != null) {
            // The emitter is never used, so the Consumer receives nothing; the Observable only
            // moves AccountManager.register onto an io thread.
            Observable.create(new ObservableOnSubscribe<String>() {
                @Override
                public void subscribe(ObservableEmitter<String> e) throws Exception {
                    AccountManager.getInstance().register(user.account, user.password, new RegisterCallBack() {
                        @Override
                        public void onCallBack(int resultCode) {
                            // The callback's thread is not fixed, so the result is passed as
                            // message 15 for onRegisterResult to run on the main thread.
                            Message message = handler.obtainMessage();
                            message.what = 15;
                            message.arg1 = resultCode;
                            handler.sendMessage(message);
                        }
                    });
                }
            }).subscribeOn(Schedulers.io()).subscribe(new Consumer<String>() {
                @Override
                public void accept(String string) throws Exception {
                }
            });
        }
    }

    public void onRegisterResult(int resultCode) {
        // The overlay is hidden for every result code, including ones not listed below, which then
        // show nothing else.
        handler.sendEmptyMessage(42);
        switch (resultCode) {
            case 12:
                // 注册成功
                MyToastUtil.getInstance().show(getString(R.string.string_register_success));
                // Only the success case leaves this screen.
                returnToLogin();
                break;
            case 13:
                // 用户已存在
                MyToastUtil.getInstance().showWarning(getString(R.string.string_register_exists_fail));
                break;
            case 14:
                // 注册失败
                MyToastUtil.getInstance().show(getString(R.string.string_register_fail));
                break;
            case 11:
                // 无响应
                MyToastUtil.getInstance().showWarning(getString(R.string.string_register_no_response_fail));
                break;
            case 19:
                // 状态失败
                MyToastUtil.getInstance().showWarning(getString(R.string.string_register_account_result_fail_status_fail));
                break;
            default:
                break;
        }
    }

    /**
     * 注册完成后返回登录页面
     */
    private void returnToLogin() {
        // If a LoginActivity is still tracked, the number and password are handed back through
        // setResult; otherwise a new login screen is started with the same extras. The "from"
        // value differs between the two paths.
        if (ActivityManage.getActivity(LoginActivity.class) != null) {
            Intent intent = new Intent(RegisterAccountByTelNumberActivity.this, LoginActivity.class);
            intent.putExtra("from", "RegisterAccountByTelNumberActivity");
            intent.putExtra("RegisterAccountByTelNumberActivity", RegisteredTelephone);
            intent.putExtra("RegistAccoutByTelNumberActivity_Password", registPW);
            // setResult delivers the extras to whichever activity started this one for a result.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Intent intent = new Intent(RegisterAccountByTelNumberActivity.this, LoginActivity.class);
            intent.putExtra("from", "RegistAccoutActivity");
            intent.putExtra("RegisterAccountByTelNumberActivity", RegisteredTelephone);
            intent.putExtra("RegistAccoutByTelNumberActivity_Password", registPW);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 请求发送验证码
     */
    private void requestIdentifyCode() {
        // The raw text is checked here, not trimmed: e.g. "13800000000" passes, "1380000000a"
        // fails the digit pattern, and "138 0000 0000" fails on length 13.
        String telephone = mTelephoneNumberEt.getText().toString();
        // 电话是否存在
        if (telephone != null) {
            // 电话是否为空
            if (telephone.length() == 0) {
                mTelephoneNumberEt.setError(getString(R.string.string_telephone_number_is_empty));
                return;
            } else {
                // 电话是否为11位数字
                if (telephone.length() == 11) {
                    Pattern pattern = Pattern.compile("[0-9]*");
                    if (!pattern.matcher(telephone).matches()) {
                        mTelephoneNumberEt.setError(getString(R.string.string_telphone_number_is_useless));
                        return;
                    }
                } else {
                    mTelephoneNumberEt.setError(getString(R.string.string_telphone_number_is_useless));
                    return;
                }
            }
        } else {
            mTelephoneNumberEt.setError(getString(R.string.string_telephone_number_is_empty));
            return;
        }

        // Recorded before sending so the code check in submitRegister is tied to this number.
        verifyPhone = telephone;
        try {
            // Generates the new code inline, so it replaces the previous one even if the send
            // later fails.
            mViewModel.sendSms(telephone, generateVerifyCode());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void showWaitDialog() {
        // Only one wait dialog is kept: a dialog still showing is closed and dropped before a new
        // one is built.
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            waitDialog = null;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.log_wait_dialog, null);
        ImageView loadingImage = view.findViewById(R.id.imageview_load);
        Animation animation = AnimationUtils.loadAnimation(RegisterAccountByTelNumberActivity.this, R.anim.dialog_loading_animation);
        animation.setInterpolator(new LinearInterpolator());
        loadingImage.startAnimation(animation);
        waitDialog = new AlertDialog.Builder(this).create();
        waitDialog.setView(view, 0, 0, 0, 0);// 设置加载框布局
        // Touching outside closes the dialog early, while the SMS request keeps running.
        waitDialog.setCanceledOnTouchOutside(true);// 点击对话框外，对话框消失
        waitDialog.show();
    }

    private void dismissWaitDialog() {
        // Requires a dialog to have been created by showWaitDialog first; it is called for both
        // SMS results.
        waitDialog.dismiss();
    }

    @Override
    protected void dataObserver() {
        super.dataObserver();
        // Each SendSmsResult from the view model is turned into sendSuccessWhat or sendFailWhat
        // for the Handler.
        mViewModel.getSendSmsResult().observe(this, new Observer() {
            @Override
            public void onChanged(@Nullable Object o) {
                handleSendSmsResult((SendSmsResult) o);
            }

            public void handleSendSmsResult(@Nullable SendSmsResult result) {
                // Success is decided only by an exact match with this status string; any other
                // value counts as failure, and result is expected to be non-null.
                if (result.getStatusCode().equals("000000")) {
                    handler.sendEmptyMessage(sendSuccessWhat);
                } else {
                    handler.sendEmptyMessage(sendFailWhat);
                }
            }
        });
    }
}
