package com.priberio.lzwc;

import android.app.Application;
import android.content.Context;

import com.priberio.decode.utils.ActivityLifecycleManager;
import com.priberio.lzwc.utils.DownloadHelper;

/**
 * 应用入口：保存全局实例，登记 Activity 生命周期
 */
public class App extends Application {

    private static App instance;

    public static App getInstance() {
        return instance;
    }

    /**
     * 全局 Context
     */
    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the two init calls, so getInstance and getContext already return this while
        // they run; before onCreate both return null.
        instance = this;
        ActivityLifecycleManager.getInstance().init(this);
        DownloadHelper.getInstance().init(this);
    }
}
