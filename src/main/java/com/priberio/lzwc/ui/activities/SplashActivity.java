/*
 * Shows a full-screen splash drawn behind transparent system bars, colours part of a string, and
 * after three seconds finishes itself and opens LaunchActivity. onCreate switches resources to
 * English first when the system language is not Chinese, then inflates the layout, so the views
 * and the coloured string use that locale.
 */
package com.priberio.lzwc.ui.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.priberio.R;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lzwc.base.activity.BaseActivity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class SplashActivity extends BaseActivity {

    /**
     * Clears the translucent bar flags and sets transparent bar colours so the layout draws under
     * both system bars; it runs after setContentView in onCreate.
     */
    private void setupWindowFlags() {
        Window window = getWindow();
        View decorView = window.getDecorView();
        // 设置 Window 的标志位，清除半透明状态栏和导航栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // 设置视图的系统UI可见性
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

        // 设置 Window 的标志位，添加允许绘制系统栏的标志位
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        // 设置状态栏颜色为透明
        window.setStatusBarColor(Color.TRANSPARENT);
        // 设置导航栏颜色为透明
        window.setNavigationBarColor(Color.TRANSPARENT);
        // 检查是否支持在刘海屏上显示
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // 获取 Window 的布局参数
            WindowManager.LayoutParams lp = window.getAttributes();
            // On API 28 and up the window also extends into a display cutout on the short edges.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
    }

    /**
     * finish() only marks the activity to close, so startActivity still runs from this instance.
     */
    private void navigateToLaunch() {
        finish();
        startActivity(new Intent(this, LaunchActivity.class));
    }

    /**
     * Any language string without "zh" switches both the process default locale and this
     * activity's resources to English; a string containing "zh" leaves them as they are.
     */
    private void applyEnglishLocaleIfNeeded() {
        String currLanguage = SystemUtil.getSystemtLanguage(this);
        if (!currLanguage.contains("zh")) {
            Resources resources = getResources();
            Configuration config = resources.getConfiguration();
            Locale locale = new Locale("en");
            Locale.setDefault(locale);
            config.setLocale(locale);
            resources.updateConfiguration(config, resources.getDisplayMetrics());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyEnglishLocaleIfNeeded();
        setContentView(R.layout.l);
        setupWindowFlags();
        String sourceText = getResources().getString(R.string.c); // 获取要处理的字符串
        SpannableString spannableString = new SpannableString(sourceText);
        // Colours the four characters after the last space; if that space is at index 10 the span
        // covers 11 to 15, exclusive. With no space, lastIndexOf gives -1 and the span covers 0 to
        // 4, and the text needs at least four characters after its last space.
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#4473FE")), sourceText.lastIndexOf(' ') + 1, sourceText.lastIndexOf(' ') + 5
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ((TextView)findViewById(R.id.R0)).setText(spannableString);
        // The timer emits once after three seconds and completes; observeOn moves completion to
        // the main thread so navigateToLaunch runs there, and the subscription is added to the
        // base class's mCompositeDisposable.
        mCompositeDisposable.add(Observable.timer(3, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        navigateToLaunch();
                    }
                })
                .subscribe()
        );
    }
}
