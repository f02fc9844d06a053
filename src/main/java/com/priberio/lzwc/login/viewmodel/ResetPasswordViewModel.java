/*
 * Holds only the reset-password outcome as a lazily created LiveData; ResetPasswordCallback fills
 * it by posting parsed Results through getResetPasswordResult.
 */
package com.priberio.lzwc.login.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.lzwc.login.pojo.Result;
import com.priberio.lzwc.login.source.ResetPasswordRepository;

import org.jetbrains.annotations.NotNull;

/**
 * @ClassName: ResetPasswordViewModel
 */
public class ResetPasswordViewModel extends BaseViewModel<ResetPasswordRepository> {

    /**
     * Package-private so ResetPasswordCallback, in the same package, logs under this tag.
     */
    final static String TAG = "ResetPasswordViewModel";

    private MutableLiveData<Result> resetPasswordResult;

    public ResetPasswordViewModel(@NotNull Application application) {
        super(application);
    }

    public MutableLiveData<Result> getResetPasswordResult() {
        if (resetPasswordResult == null) {
            resetPasswordResult = new MutableLiveData<>();
        }
        return resetPasswordResult;
    }
}
