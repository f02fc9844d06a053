/*
 * Parses a reset-password response body into a Result with fastjson and posts it to the LiveData
 * of the ResetPasswordViewModel held in its field.
 */
package com.priberio.lzwc.login.viewmodel;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lzwc.login.pojo.Result;

import io.reactivex.disposables.Disposable;

/**
 * @ClassName: ResetPasswordCallback
 */
class ResetPasswordCallback implements NetCallback {

    /**
     * Must be assigned before a response arrives, since onResponse dereferences it.
     */
    ResetPasswordViewModel viewModel;

    @Override
    public void onResponse(String content) {
        Log.e(ResetPasswordViewModel.TAG, content);
        Result result = JSON.parseObject(content, Result.class);
        viewModel.getResetPasswordResult().postValue(result);
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onSubscribe(Disposable d) {

    }
}
