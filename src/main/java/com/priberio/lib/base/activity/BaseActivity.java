/*
 * Common activity base that forces portrait orientation, binds ButterKnife views and triggers
 * initialize once a layout is set, plus helpers for a shared title bar and for starting or
 * finishing screens. The state saved in onCreate is what initialize receives, so a subclass must
 * call setContentView(int) after super.onCreate for initialize to see it.
 */
package com.priberio.lib.base.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.priberio.decode.R;
import com.priberio.lib.base.LibBaseActivity;

public class BaseActivity extends LibBaseActivity {


    private Bundle savedState;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); //强制竖屏
        super.onCreate(savedInstanceState);
        // Kept so setContentView can hand it to initialize; it is null on a fresh launch.
        this.savedState = savedInstanceState;
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
        // Binding runs before initialize, so views bound by ButterKnife are already set when
        // subclass setup code runs.
        ButterKnife.bind(this);
        initialize(savedState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * set common toolbar
     */
    protected void setupToolbar(CharSequence title) {
        // Requires a layout with toolbar_title and tv_title views; if either is missing,
        // findViewById returns null and this method throws NullPointerException.
        Toolbar mToolbar = getToolbar();
        setTitleText(title);
        mToolbar.setNavigationIcon(R.drawable.ic_title_back);

        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    protected Toolbar getToolbar() {
        return findViewById(R.id.toolbar_title);
    }

    protected TextView getTitleView() {
        return findViewById(R.id.tv_title);
    }

    protected Button getOtherButton() {
        return findViewById(R.id.title_btn_other);
    }

    public void setTitleText(CharSequence title) {
        getTitleView().setText(title);
    }

    protected void launch(Intent intent){
        startActivity(intent);
    }

    protected void close(){
        finish();
    }

    protected void exitApp() {
        close();
        // The activity is finished first, then the whole process exits with status 0.
        System.exit(0);
    }

    public void initialize(Bundle savedInstanceState){

    }

}
