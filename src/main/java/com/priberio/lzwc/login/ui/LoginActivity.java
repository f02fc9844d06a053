/*
 * Drives account login. onCreate loads the saved history from default preferences as JSON and
 * feeds it to the name field's drop-down. When the auto-login flag is set it prefills the newest
 * entry, and a registration intent can then override both fields. login validates the fields, then
 * connects and logs in to XMPP on an io thread. On success it stores the name, posts a sticky
 * LoginInfo and asks the view model whether this device's UUID is bound. The observers finish the
 * screen once that check or the bind that follows it answers.
 */
package com.priberio.lzwc.login.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.lifecycle.Observer;

import com.alibaba.fastjson.JSON;
import com.priberio.R;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.lib.utils.toast.ToastUtil;
import com.priberio.lzwc.base.activity.AbsActivity;
import com.priberio.lzwc.home.model.LoginInfo;
import com.priberio.lzwc.login.adapter.AutoCompleteAdapter;
import com.priberio.lzwc.login.pojo.LoginUserInfo;
import com.priberio.lzwc.login.pojo.UserBindData;
import com.priberio.lzwc.login.pojo.Uuid;
import com.priberio.lzwc.login.view.AdvancedAutoCompleteTextView;
import com.priberio.lzwc.login.viewmodel.LoginViewModel;
import com.priberio.lzwc.xmpp.manager.XmppConnectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 登录: XMPP login with the login history (drop-down of the name field, filled from the last login
 * when the auto-login state is saved), then the device UUID bind check and bind.
 * Register screens hand back the new account in their result / start intent.
 */
public class LoginActivity extends AbsActivity<LoginViewModel> implements View.OnClickListener {

    /**
     * Request code for the register screen. onActivityResult fills the fields only for this code
     * with RESULT_OK.
     */
    private static final int REQUEST_REGISTER = 1;

    private AdvancedAutoCompleteTextView usernameView;
    private EditText passwordEt;
    private Button loginBtn;

    /**
     * Set by login and read later by onLoggedIn, deviceUuid and the bind observer, so it holds the
     * name just submitted. It stays null until the first login attempt.
     */
    private String username;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initBackToolbar(getString(R.string.account_login));
        usernameView = findViewById(R.id.login_username);
        passwordEt = findViewById(R.id.login_password);
        loginBtn = findViewById(R.id.login_btn);

        final List<LoginUserInfo> history = loadLoginHistory();
        usernameView.setAdapter(new AutoCompleteAdapter(this, history));
        // The drop-down opens after one typed character.
        usernameView.setThreshold(1);
        usernameView.getAutoCompleteTextView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a saved name also restores its saved password.
                LoginUserInfo info = (LoginUserInfo) parent.getItemAtPosition(position);
                passwordEt.setText(info.password);
            }
        });
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // history.get(0) is taken as the last login, and the empty check keeps get(0) from
        // throwing.
        if (preferences.getBoolean("auto_login_state", false) && !history.isEmpty()) {
            usernameView.getAutoCompleteTextView().setText(history.get(0).username);
            passwordEt.setText(history.get(0).password);
        }
        // Runs after the prefill, so an account handed in by the start intent wins over the saved
        // one.
        fillRegisteredAccount(getIntent());

        loginBtn.setOnClickListener(this);
        findViewById(R.id.login_register).setOnClickListener(this);
        findViewById(R.id.login_forgot_password).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_btn:
                login();
                break;
            case R.id.login_register:
                // Started for a result, so the new account comes back through onActivityResult.
                startActivityForResult(new Intent(mContext, RegisterAccountByTelNumberActivity.class), REQUEST_REGISTER);
                break;
            case R.id.login_forgot_password:
                activityJumps(new Intent(mContext, ForgotPassWordActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            fillRegisteredAccount(data);
        }
    }

    private void fillRegisteredAccount(Intent intent) {
        // Only an intent that carries the password extra counts. Without that extra, or with a
        // null intent, the fields are left as they are.
        if (intent == null || intent.getStringExtra("RegistAccoutByTelNumberActivity_Password") == null) {
            return;
        }
        // The phone number is read under two keys, and the key with the correct spelling is tried
        // first.
        String phone = intent.getStringExtra("RegisterAccountByTelNumberActivity");
        if (phone == null) {
            phone = intent.getStringExtra("RegistAccoutByTelNumberActivity");
        }
        usernameView.getAutoCompleteTextView().setText(phone);
        passwordEt.setText(intent.getStringExtra("RegistAccoutByTelNumberActivity_Password"));
    }

    private void login() {
        // Both fields are trimmed, so spaces around the name or password are never sent.
        username = usernameView.getAutoCompleteTextView().getText().toString().trim();
        final String password = passwordEt.getText().toString().trim();
        if (username.isEmpty()) {
            usernameView.getAutoCompleteTextView().setError(getString(R.string.string_telephone_number_is_empty));
            return;
        }
        if (password.isEmpty()) {
            passwordEt.setError(getString(R.string.string_Password_is_empty));
            return;
        }
        // Disabled while the attempt runs, which stops double submits. Only the failure path
        // enables it again, because success goes on to the bind check and then finishes the
        // screen.
        loginBtn.setEnabled(false);
        // connect and login block, so they run on the io scheduler, and any exception they throw
        // reaches the error handler on the main thread. The subscription is added to
        // mCompositeDisposable, which the base activity holds.
        mCompositeDisposable.add(Observable.fromCallable(() -> {
            XmppConnectionManager manager = XmppConnectionManager.getInstance();
            // Connects only when no connection is up, so a retry reuses a connection that is still
            // open.
            if (!manager.isConnectioned()) {
                manager.connect();
            }
            manager.login(username, password, true);
            return true;
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ok -> onLoggedIn(), e -> {
                    loginBtn.setEnabled(true);
                    ToastUtil.show(mContext, getString(R.string.account_login_fail));
                }));
    }

    private void onLoggedIn() {
        // The order is: save the name, publish the login state to sticky subscribers, then start
        // the bind check, whose answer arrives in dataObserver.
        SpUtil.putString(mContext, "key_user_name", username);
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setLogin(true);
        loginInfo.setUserName(username);
        LiveBus.getDefault().postStickyEvent("key_login_user_info", loginInfo);
        ToastUtil.show(mContext, getString(R.string.account_login_success));
        mViewModel.checkUuidIsBind(deviceUuid());
    }

    /**
     * This device's UUID, made once and kept.
     */
    private Uuid deviceUuid() {
        // The first call makes a random UUID and saves it, and later calls read it back, so each
        // install keeps one UUID. An empty stored value counts as absent.
        String uuid = SpUtil.getString(mContext, "key_device_uuid", "");
        if (uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            SpUtil.putString(mContext, "key_device_uuid", uuid);
        }
        Uuid body = new Uuid();
        body.setUuid(uuid);
        body.setUsername(username);
        return body;
    }

    private List<LoginUserInfo> loadLoginHistory() {
        String list = PreferenceManager.getDefaultSharedPreferences(this).getString("Login_User_List", "");
        // A missing key gives an empty string, which skips parsing. A null parse result also
        // becomes an empty mutable list, so the caller never gets null.
        List<LoginUserInfo> history = list.isEmpty() ? null : JSON.parseArray(list, LoginUserInfo.class);
        return history == null ? new ArrayList<LoginUserInfo>() : history;
    }

    @Override
    protected void dataObserver() {
        super.dataObserver();
        // When the answer says the UUID is bound to this user, the login is done. A null answer, a
        // non-"0" code or another user's name all lead to binding this device to the current user.
        mViewModel.getCheckBindResult().observe(this, new Observer<UserBindData>() {
            @Override
            public void onChanged(UserBindData data) {
                // bound to this user already: done; else bind this device to the user
                if (data != null && "0".equals(data.getCode()) && username.equals(data.getUsername())) {
                    finish();
                } else {
                    mViewModel.bindUserWithUid(deviceUuid());
                }
            }
        });
        mViewModel.getBindUserResult().observe(this, new Observer<UserBindData>() {
            @Override
            public void onChanged(UserBindData data) {
                // The screen closes once the bind answer arrives, whatever its code.
                finish();
            }
        });
    }
}
