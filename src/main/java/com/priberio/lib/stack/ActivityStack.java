/*
 * Same lookup as ActivityManage: forwards to ActivityLifecycleManager.find for an open Activity of
 * the given class.
 */
package com.priberio.lib.stack;

import android.app.Activity;

import com.priberio.decode.utils.ActivityLifecycleManager;

/**
 * 已打开的页面
 */
public class ActivityStack {

    /**
     * 最近打开的、类型为 cls 的未销毁页面，没有时返回 null
     */
    public static Activity find(Class<? extends Activity> cls) {
        return ActivityLifecycleManager.getInstance().find(cls);
    }
}
