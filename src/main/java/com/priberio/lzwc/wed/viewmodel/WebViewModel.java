/*
 * View model with no state or behaviour of its own; it only hands the Application to
 * BaseViewModel, typed to MainRepository.
 */
package com.priberio.lzwc.wed.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;

import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.lzwc.home.source.MainRepository;

public class WebViewModel extends BaseViewModel<MainRepository> {


    public WebViewModel(@NonNull Application application) {
        super(application);

    }
}
