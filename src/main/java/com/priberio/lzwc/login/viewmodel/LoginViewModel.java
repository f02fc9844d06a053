/*
 * Sends two JSON POST requests to the IM server about a Uuid, one asking whether it is already
 * bound and one binding it to a user, and exposes each outcome through its own LiveData. Each
 * request method builds a fresh RetrofitManage, runs the call on the IO scheduler and delivers it
 * on the main thread to an observer that is created on the first call and reused afterwards. The
 * observer parses the response body into UserBindData with fastjson, or posts null on failure, so
 * screens watching the getters must treat null as an error.
 */
package com.priberio.lzwc.login.viewmodel;

import android.app.Application;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.alibaba.fastjson.JSON;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.net.url.NetApi;
import com.priberio.lib.net.url.NetBaseUrl;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.lzwc.login.pojo.UserBindData;
import com.priberio.lzwc.login.pojo.Uuid;
import com.priberio.lzwc.login.source.LoginRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

/**
 * @ClassName: LoginViewModel
 */
public class LoginViewModel extends BaseViewModel<LoginRepository> {

    private static final String TAG = "LoginViewModel";

    /**
     * 网络请求
     */
    private RetrofitManage retrofitManage;

    /**
     * 检测UUID是否已经被绑定 Observer
     */
    private NetObserver checkBindObserver;

    /**
     * 绑定用户ID与UUID Observer
     */
    private NetObserver bindUserObserver;

    /**
     * 检测UUID是否已经被绑定 结果
     */
    private MutableLiveData<UserBindData> checkBindResult;

    /**
     * 绑定用户ID与UUID 结果
     */
    private MutableLiveData<UserBindData> bindUserResult;

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Created lazily on first access; the callbacks call this getter rather than the field, so a
     * result can be posted even if no screen has subscribed yet.
     */
    public MutableLiveData<UserBindData> getCheckBindResult() {
        if (checkBindResult == null) {
            checkBindResult = new MutableLiveData<>();
        }
        return checkBindResult;
    }

    /**
     * Lazy like getCheckBindResult; holds the bind outcome, or null after a failed request.
     */
    public MutableLiveData<UserBindData> getBindUserResult() {
        if (bindUserResult == null) {
            bindUserResult = new MutableLiveData<>();
        }
        return bindUserResult;
    }

    /**
     * 检测UUID是否已经存在
     *
     * @param uuid UUID
     */
    public void checkUuidIsBind(Uuid uuid) {
        // Each call replaces the shared RetrofitManage with a new instance, so the field holds the
        // one from the most recent request.
        retrofitManage = null;
        retrofitManage = new RetrofitManage();

        // The observer and its callback are built only once; later calls subscribe the same
        // object, so a change to this callback affects every later check.
        if (checkBindObserver == null) {
            checkBindObserver = new NetObserver(new NetCallback() {
                @Override
                public void onResponse(String content) {
                    UserBindData userBindData = JSON.parseObject(content, UserBindData.class);
                    getCheckBindResult().postValue(userBindData);
                }

                @Override
                public void onError(Throwable e) {
                    // Appending an empty string turns a null message into the text "null" instead
                    // of passing null to the logger.
                    Log.e(TAG, e.getMessage() + "");
                    // Null marks failure; observers must check for it before reading the
                    // UserBindData.
                    getCheckBindResult().postValue(null);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }

        // The request runs on the IO scheduler and the callback on the main thread; because
        // postValue is used, if two results arrive before LiveData dispatches, only the later one
        // reaches observers.
        retrofitManage
                .createService(NetBaseUrl.getImServerIp())
                .postJsonNet(NetApi.SDK.CHECK_UUID_IS_BIND_URL, uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(checkBindObserver);
    }

    /**
     * 绑定用户Id和UUID
     *
     * @param uuid UUID
     */
    public void bindUserWithUid(Uuid uuid) {
        retrofitManage = null;
        retrofitManage = new RetrofitManage();

        // Built once and reused, as in checkUuidIsBind.
        if (bindUserObserver == null) {
            bindUserObserver = new NetObserver(new NetCallback() {
                @Override
                public void onResponse(String content) {
                    Log.e(TAG, content);
                    UserBindData userBindData = JSON.parseObject(content, UserBindData.class);
                    getBindUserResult().postValue(userBindData);
                }

                @Override
                public void onError(Throwable e) {
                    Log.e(TAG, e.getMessage() + "");
                    getBindUserResult().postValue(null);
                }

                @Override
                public void onSubscribe(Disposable d) {

                }
            });
        }

        // Same server and threading as the check request, but sent to the bind endpoint.
        retrofitManage
                .createService(NetBaseUrl.getImServerIp())
                .postJsonNet(NetApi.SDK.BIND_USER_WITH_UID_URL, uuid)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bindUserObserver);
    }
}
