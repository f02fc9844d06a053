/*
 * Base screen that builds its view model from its own first type argument once the layout is set,
 * then lets subclasses subscribe in dataObserver.
 */
package com.priberio.lzwc.base.activity;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.priberio.lib.utils.ReflectionUtils;
import com.priberio.lzwc.base.viewmodel.BaseViewModel;
import com.priberio.decode.utils.ActivityLifecycleManager;

/**
 * 带 view model 的页面基类：第一个类型参数即 view model 的类，在 initViews 中创建，随后调用 dataObserver
 */
public abstract class AbsActivity<T extends BaseViewModel> extends BaseActivity {

    protected String tag = getClass().getSimpleName();

    protected T mViewModel;

    @Override
    public void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        // The model is scoped to this activity, so a screen recreated after rotation gets the same
        // instance back instead of a fresh one.
        mViewModel = (T) new ViewModelProvider(this).get((Class<T>) ReflectionUtils.getGenericClass(this, 0));
        dataObserver();
    }

    /**
     * view model 创建后调用，在此订阅数据
     */
    protected void dataObserver() {

    }

    /**
     * 退出应用：关闭所有页面
     */
    protected void onExit() {
        ActivityLifecycleManager.getInstance().finishAllActivities();
    }
}
