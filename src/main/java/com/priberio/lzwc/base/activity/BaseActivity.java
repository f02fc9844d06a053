/*
 * Base screen whose setContentView also binds ButterKnife views and then calls initViews with the
 * Bundle onCreate kept, so subclasses set up views after binding. It also wires a simple title bar
 * and clears the shared CompositeDisposable when the screen is destroyed.
 */
package com.priberio.lzwc.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.priberio.R;

import butterknife.ButterKnife;
import io.reactivex.disposables.CompositeDisposable;

/**
 * 页面基类：setContentView 之后绑定控件并调用 initViews；页面销毁时取消 mCompositeDisposable 中的任务
 */
public class BaseActivity extends AppCompatActivity {

    protected Context mContext;

    protected CompositeDisposable mCompositeDisposable = new CompositeDisposable();

    private Bundle savedState;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Kept because initViews runs from setContentView, which gets no Bundle; if setContentView
        // ran before super.onCreate, initViews would get null.
        savedState = savedInstanceState;
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Binding comes first so the bound fields are set when initViews runs.
        ButterKnife.bind(this);
        initViews(savedState);
    }

    /**
     * 布局设置并绑定控件之后调用
     */
    public void initViews(Bundle savedInstanceState) {

    }

    /**
     * 标题栏：标题文字 R.id.T0，返回按钮 R.id.F（点击调用 onFinish）
     */
    protected void initBackToolbar(String title) {
        TextView titleView = findViewById(R.id.T0);
        // Either view may be missing from a layout; that part is then skipped.
        if (titleView != null) {
            titleView.setText(title);
        }
        View backView = findViewById(R.id.F);
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onFinish();
                }
            });
        }
    }

    /**
     * 标题栏返回键的处理，默认关闭当前页面
     */
    protected void onFinish() {
        finish();
    }

    public void activityJumps(Intent intent) {
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // clear() disposes the tasks added during the screen's life, so their results no longer
        // reach it; the container itself stays usable.
        mCompositeDisposable.clear();
    }
}
