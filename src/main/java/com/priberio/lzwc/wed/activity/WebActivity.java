/*
 * Displays a help, terms, contact, compatibility or privacy page in a platform web view, chosen by
 * the web type of a WebShowInfo received from the bus. onCreate configures the view before
 * subscribing, so the settings already apply to the first load. Each type sets its own toolbar
 * title and address. The help address gets the language and locale appended on each load, while
 * the terms address fixes its language when the class loads.
 */
package com.priberio.lzwc.wed.activity;

import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import butterknife.BindView;

import com.priberio.R;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.utils.StatusBarUtil;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.WebType;

import java.util.Locale;

/**
 * 显示帮助、条款等网页的页面
 */
public class WebActivity extends BaseActivity {
    /**
     * Built once when the class initializes, from the default locale at that moment, so a later
     * change of device language is not reflected while the process lives.
     */
    private static final String clauseUrl = "http://docs.example:88/site/info_Simplified.html?lang="
            + (Locale.getDefault().getLanguage());
    /**
     * Base address only; showWebPage appends the system language, an underscore and the locale
     * before each load.
     */
    private static String helpUrl = "http://docs.example:88/help/index.html?lang=";

    @BindView(R.id.web_wv)
    WebView mWebView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        configureWebView();
        observeWebInfo();
    }

    private void configureWebView() {
        //获取WebSettings用于配置WebView
        WebSettings webSettings = mWebView.getSettings();
        //开启javaScript支持
        webSettings.setJavaScriptEnabled(true);
        //设置DomStorage缓存支持
        webSettings.setDomStorageEnabled(true);
        //设置页面缩放
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        //优先使用缓存:
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        webSettings.setAllowFileAccess(true);//设置可以访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);//支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);//支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");//设置编码格式
        // An empty subclass, so it has only the default chrome client behavior.
        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        //证书错误时取消加载
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // The handler is cancelled for every SSL error, whatever its type.
                sslErrorHandler.cancel();
            }
        });

    }

    /**
     * Observation is bound to this activity's lifecycle, and a null info is ignored without
     * loading anything.
     */
    private void observeWebInfo() {
        LiveBus.getDefault().stickySubscribe("key_activity_web_info", WebShowInfo.class)
                .observe(this, new Observer<WebShowInfo>() {
                    @Override
                    public void onChanged(@Nullable WebShowInfo info) {
                        handleInfo(info);
                    }

                    public void handleInfo(@Nullable WebShowInfo info) {
                        if (info == null) {
                            return;
                        }
                        showWebPage(info);
                    }
                });
    }

    /**
     * A web type with no case here sets no title and loads nothing.
     */
    private void showWebPage(WebShowInfo info) {
        WebType webType = info.getWebType();
        switch (webType) {
            case help:
                initBackToolbar(getResources().getString(R.string.help));
                // The language and locale come from SystemUtil on each call, joined with an
                // underscore after "lang=".
                String helpPageUrl = helpUrl + SystemUtil.getSystemtLanguage(mContext) + "_" + SystemUtil.getLocale(mContext);
                mWebView.loadUrl(helpPageUrl);
                break;
            case clause:
                initBackToolbar(getResources().getString(R.string.instructions));
                mWebView.loadUrl(clauseUrl);
                break;
            case call_me:
                initBackToolbar(getResources().getString(R.string.contact));
                String url = "http://docs.example:88/help/#/contact-info";
                mWebView.loadUrl(url);
                break;
            case compatibility:
                initBackToolbar(getResources().getString(R.string.compatible_list));
                url = "http://docs.example:88/help/#/compatiable-list";
                mWebView.loadUrl(url);
                break;
            case privacyAgreement:
                initBackToolbar(getResources().getString(R.string.license_privacy_agreement));
                // Only an exact "en" language picks the English privacy page; every other language
                // gets the other page.
                if ("en".equals(SystemUtil.getSystemtLanguage(this))) {
                    mWebView.loadUrl("https://privacy.example/app/privacy/privacy_en.html");
                } else {
                    mWebView.loadUrl("https://privacy.example/app/privacy/privacy_zh.html");
                }
                break;
        }
    }
}
