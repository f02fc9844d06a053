/*
 * Changes a user's password by posting the old password, new password and username as a form to
 * the IM server, then publishing the parsed Result through a lazily created LiveData. The
 * RetrofitManage and the observer are each created on the first updatePassword call and kept for
 * later calls. Responses are parsed with fastjson and delivered on the main thread; a failed
 * request posts null, so observers must check for null before reading the Result.
 */
package com.priberio.lzwc.login.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.net.url.NetApi;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.lzwc.login.pojo.RequestResetPassword;
import com.priberio.lzwc.login.pojo.Result;
import com.priberio.lzwc.login.source.UpdatePasswordRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;

/**
 * @ClassName: UpdatePasswordViewModel
 */
public class UpdatePasswordViewModel extends BaseViewModel<UpdatePasswordRepository> {

    private static final String TAG = "UpdatePasswordViewModel";

    private RetrofitManage retrofitManage;

    private NetObserver updatePasswordObserver;

    private MutableLiveData<Result> updatePasswordResult;

    public UpdatePasswordViewModel(@NotNull Application application) {
        super(application);
    }

    public MutableLiveData<Result> getUpdatePasswordResult() {
        if (updatePasswordResult == null) {
            updatePasswordResult = new MutableLiveData<>();
        }
        return updatePasswordResult;
    }

    /**
     * 修改密码
     *
     * @param requestResetPassword 修改密码请求
     */
    public void updatePassword(RequestResetPassword requestResetPassword) {

        // Unlike the other view models here, this instance is kept across calls instead of being
        // rebuilt each time.
        if (retrofitManage == null) {
            retrofitManage = new RetrofitManage();
        }

        // Built once; every later call subscribes the same observer, so all results flow to
        // updatePasswordResult.
        if (updatePasswordObserver == null) {
            updatePasswordObserver = new NetObserver(new NetCallback() {
                @Override
                public void onResponse(String content) {
                    Log.e(TAG, content);
                    Result result = JSON.parseObject(content, Result.class);
                    getUpdatePasswordResult().postValue(result);
                }

                @Override
                public void onError(Throwable e) {
                    // Null signals failure, and no error detail is passed on to observers.
                    getUpdatePasswordResult().postValue(null);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }

        // The body is sent form-encoded, so the request fields are copied into a map under the
        // lowercase keys oldpassword, newpassword and username instead of being serialized as an
        // object.
        HashMap<String, Object> headers = new HashMap<>();
        headers.put("Content-Type", "application/x-www-form-urlencoded");
        HashMap<String, Object> params = new HashMap<>();
        // requestResetPassword must not be null, since its getters are called directly.
        params.put("oldpassword", requestResetPassword.getOldpassword());
        params.put("newpassword", requestResetPassword.getNewpassword());
        params.put("username", requestResetPassword.getUsername());
        retrofitManage
                .createService(NetBaseUrl.getImServerIp())
                .postFormNet(NetApi.SDK.UPDATE_PASSWORD_URL, headers, params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(updatePasswordObserver);
    }
}
