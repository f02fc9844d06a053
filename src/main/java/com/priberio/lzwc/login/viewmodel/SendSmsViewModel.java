/*
 * Sends SMS verification codes through an external template-SMS REST service and submits password
 * resets to the IM server, each with its own LiveData result. sendSms signs the request itself: it
 * reads the time once, uses it both in a Base64 Authorization header and in an uppercase MD5
 * signature appended to the URL, and posts the template data as JSON. Both request methods create
 * a new RetrofitManage per call, run on the IO scheduler, deliver on the main thread, and reuse an
 * observer built on the first call. Failures are reported as a result carrying code "4000" rather
 * than as null.
 */
package com.priberio.lzwc.login.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.retrofit.RetrofitService;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.net.url.NetApi;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.lzwc.common.util.DateUtil;
import com.priberio.lzwc.common.util.EncryptUtil;
import com.priberio.lzwc.login.pojo.RequestResetPassword;
import com.priberio.lzwc.login.pojo.Result;
import com.priberio.lzwc.login.pojo.SendSmsData;
import com.priberio.lzwc.login.pojo.SendSmsResult;
import com.priberio.lzwc.login.source.SendSmsRepository;
import com.priberio.decode.utils.MD5Util;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.HashMap;

/**
 * @ClassName: SendSmsViewModel
 */
public class SendSmsViewModel extends BaseViewModel<SendSmsRepository> {

    private static final String TAG = "SendSmsViewModel";

    /**
     * 网络请求
     */
    private RetrofitManage retrofitManage;

    /**
     * 发送验证码Observer
     */
    private NetObserver sendSmsObserver;

    /**
     * 重置密码 Observer
     */
    private NetObserver resetPasswordObserver;

    /**
     * 发送验证码结果
     */
    private MutableLiveData<SendSmsResult> sendSmsResult;

    /**
     * 重置密码 结果
     */
    private MutableLiveData<Result> resetPasswordResult;

    public SendSmsViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<SendSmsResult> getSendSmsResult() {
        if (sendSmsResult == null) {
            sendSmsResult = new MutableLiveData<>();
        }
        return sendSmsResult;
    }

    /**
     * 发送验证码
     */
    public void sendSms(String phone, String randomCode) throws UnsupportedEncodingException {
        // accountSid and authToken feed both the Authorization header and the signature below, so
        // they must belong to the same account.
        String accountSid = "YOUR_ACCOUNT_SID";
        String authToken = "YOUR_AUTH_TOKEN";
        String appId = "YOUR_APP_ID";
        String templateId = "26824";

        // The field is cleared first, so the null check always passes and each call gets a new
        // RetrofitManage.
        retrofitManage = null;
        if (null == retrofitManage) {
            retrofitManage = new RetrofitManage();
        }
        EncryptUtil encryptUtil = new EncryptUtil();
        // One timestamp is read and reused in both the header and the signature, so the two values
        // always agree.
        String timestamp = DateUtil.format(new Date(), 5);

        // 生成Authorization
        String src = accountSid + ":" + timestamp;
        // Authorization is the Base64 of "accountSid:timestamp"; for sid S and timestamp T the
        // encoded text is "S:T".
        String auth = encryptUtil.encodeBase64(src);

        // 生成sig 使用md5加密
        String sig = MD5Util.md5(accountSid + authToken + timestamp).toUpperCase();

        // 拼接成apiUrl
        String apiUrl = "/2013-12-26/Accounts/" + accountSid + "/SMS/TemplateSMS?sig=" + sig;
        // Template parameters in order; the empty-string concatenation turns a null randomCode
        // into the text "null".
        String[] data = new String[]{randomCode + "", "2"};

        final SendSmsData sendSmsData = new SendSmsData();
        sendSmsData.setAppId(appId);
        sendSmsData.setTemplateId(templateId);
        sendSmsData.setTo(phone);
        sendSmsData.setDatas(data);

        // Built once; later sendSms calls reuse the same observer and callback.
        if (sendSmsObserver == null) {
            sendSmsObserver = new NetObserver(new NetCallback() {
                @Override
                public void onResponse(String content) {
                    SendSmsResult sendSmsResult =
                            JSON.parseObject(content, SendSmsResult.class);
                    getSendSmsResult().postValue(sendSmsResult);
                }

                @Override
                public void onError(Throwable e) {
                    // A failed request still posts a non-null SendSmsResult, marked only by status
                    // code "4000", so observers must read the status code rather than check for
                    // null.
                    SendSmsResult sendSmsResult = new SendSmsResult();
                    sendSmsResult.setStatusCode("4000");
                    getSendSmsResult().postValue(sendSmsResult);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }

        // The service root can be overridden with the system property priberio.smsBaseUrl;
        // otherwise the built-in default host is used.
        String baseUrl = System.getProperty("priberio.smsBaseUrl", "https://app.cloopen.com:8883");
        RetrofitService retrofitService =
                retrofitManage.createService(baseUrl);

        // Unlike the IM-server calls, this request passes explicit headers, including the computed
        // Authorization.
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Accept", "application/json");
        headers.put("Authorization", auth);

        retrofitService.postJsonNet(apiUrl, headers, sendSmsData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(sendSmsObserver);
    }

    /**
     * Lazily created; resetPassword fills it with either the parsed Result or the "4000" failure
     * Result.
     */
    public MutableLiveData<Result> getResetPasswordResult() {
        if (resetPasswordResult == null) {
            resetPasswordResult = new MutableLiveData<>();
        }
        return resetPasswordResult;
    }

    /**
     * 重置密码
     *
     * @param requestResetPassword 重置密码请求
     */
    public void resetPassword(RequestResetPassword requestResetPassword) {
        // Same per-call RetrofitManage replacement as in sendSms.
        retrofitManage = null;
        if (null == retrofitManage) {
            retrofitManage = new RetrofitManage();
        }

        if (resetPasswordObserver == null) {
            resetPasswordObserver = new NetObserver(new NetCallback() {
                @Override
                public void onResponse(String content) {
                    Log.e(TAG, content);
                    Result result =
                            JSON.parseObject(content, Result.class);
                    getResetPasswordResult().postValue(result);
                }

                @Override
                public void onError(Throwable e) {
                    // Appending an empty string keeps a null message from reaching the logger as
                    // null.
                    Log.e(TAG, e.getMessage() + "");
                    Result result = new Result();
                    result.setCode("4000");
                    getResetPasswordResult().postValue(result);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }

        // Posts the request object as JSON to the IM server's reset endpoint, without extra
        // headers.
        retrofitManage
                .createService(NetBaseUrl.getImServerIp())
                .postJsonNet(NetApi.SDK.RESET_PASSWORD_URL, requestResetPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(resetPasswordObserver);
    }


}
