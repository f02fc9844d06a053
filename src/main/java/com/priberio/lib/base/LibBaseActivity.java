/*
 * Base activity that stores itself as context in onCreate and calls observeViewModel once after
 * onCreate has finished.
 */
package com.priberio.lib.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * SDK 页面的最底层基类
 */
public class LibBaseActivity extends AppCompatActivity {

    protected Context context;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null until onCreate runs, so subclasses must not read it earlier.
        context = this;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Calls super first, so the subscriptions begin only after both creation steps are done.
        super.onPostCreate(savedInstanceState);
        // onCreate 已完成（布局与 view model 已就绪），开始订阅数据
        observeViewModel();
    }

    /**
     * 订阅 view model 数据，onCreate 之后调用一次
     */
    protected void observeViewModel() {

    }

    /**
     * Passes the intent straight to startActivity.
     */
    protected void startPage(Intent intent) {
        startActivity(intent);
    }
}
