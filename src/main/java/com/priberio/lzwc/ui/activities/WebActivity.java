/*
 * Displays one web page chosen by a WebShowInfo message, with a toolbar holding a back button and
 * a title. onCreate inflates the layout, wires the back button, configures the WebView in
 * initWebView and only then subscribes in observeWebInfo. Each non-null WebShowInfo the observer
 * receives goes to showWebInfo, which sets the title and loads the address for its WebType. The
 * subscription is bound to this activity's lifecycle.
 */
package com.priberio.lzwc.ui.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.priberio.decode.R;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.entities.WebShowInfo;
import com.priberio.lzwc.utils.LiveBus;
import com.priberio.lzwc.utils.WebType;

public class WebActivity extends BaseActivity {

    private WebView webView;
    /**
     * Base of the help address; showWebInfo appends language, an underscore and locale to the lang
     * parameter, so language zh with locale CN ends the address with lang=zh_CN.
     */
    private static String helpUrl = "http://docs.example:88/help/index.html?lang=";
    private TextView titleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.priberio.R.layout.m);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        // initView
        webView = findViewById(com.priberio.R.id.e1);

        // initial Toolbar
        findViewById(com.priberio.R.id.F).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toolbar button reuses the system back handling, so leaving through either
                // path behaves the same.
                onBackPressed();
            }
        });

        titleView = findViewById(com.priberio.R.id.T0);

        // Settings and clients are applied before the subscription, since any message the observer
        // receives starts a page load that should already use them.
        initWebView();
        observeWebInfo();
    }

    private void initWebView() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Cached copies are used whenever present, even if expired, and the network is only used
        // when nothing is cached, so a changed page can keep showing its older version.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过JS打开新窗口
        webSettings.setLoadsImagesAutomatically(true);// 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        // Together these lay pages out at their declared viewport width and start zoomed out so
        // the whole width fits the screen.
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);

        webView.setWebChromeClient(new WebChromeClient() {
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // 遇到证书错误时，停止加载
                handler.cancel();
            }
        });
    }

    private void showWebInfo(@NonNull WebShowInfo webShowInfo) {
        WebType type = webShowInfo.getWebType();
        // Each case sets a title from resources and loads one fixed or language-dependent address;
        // a type with no case leaves both unchanged.
        switch (type) {
            case compatibility:
                titleView.setText(getResources().getString(com.priberio.R.string.w));
                webView.loadUrl("http://docs.example:88/help/#/compatiable-list");
                break;
            case clause:
                titleView.setText(getResources().getString(com.priberio.R.string.J));
                // Any system language string containing zh gets the Chinese terms page; every
                // other language gets the English one.
                if (SystemUtil.getSystemtLanguage(this).contains("zh")) {
                    webView.loadUrl("https://cloud.example/gateway-nginx/app/qcheck/protocol/zh.html");
                } else {
                    webView.loadUrl("https://cloud.example/gateway-nginx/app/qcheck/protocol/en.html");
                }
                break;
            case help:
                titleView.setText(getResources().getString(R.string.k));
                // Help is the only case whose address depends on both language and locale, built
                // from helpUrl in the format described there.
                webView.loadUrl(helpUrl + SystemUtil.getSystemtLanguage(mContext) + "_" + SystemUtil.getLocale(mContext));
                break;
            case call_me:
                titleView.setText(getResources().getString(com.priberio.R.string.D));
                webView.loadUrl("http://docs.example:88/help/#/contact-info");
                break;
            case privacyAgreement:
                titleView.setText(getResources().getString(com.priberio.R.string.L));
                if (SystemUtil.getSystemtLanguage(this).contains("zh")) {
                    webView.loadUrl("https://cloud.example/gateway-nginx/app/qcheck/privacy/zh.html");
                } else {
                    webView.loadUrl("https://cloud.example/gateway-nginx/app/qcheck/privacy/en.html");
                }
                break;
            case officialWebsite:
                titleView.setText(getResources().getString(com.priberio.R.string.S));
                webView.loadUrl("https://www.vendor.example");
                break;
            case applicationManual:
                titleView.setText(getResources().getString(com.priberio.R.string.U));
                webView.loadUrl("https://cloud.example/gateway-nginx/app/qcheck/help/guide");
                break;
            case bluetoothManual:
                titleView.setText(getResources().getString(com.priberio.R.string.K));
                webView.loadUrl("https://cloud.example/gateway-nginx/app/qcheck/help/bluetooth");
                break;
        }
    }

    private void observeWebInfo() {
        LiveBus.getDefault().stickySubscribe("key_activity_web_info", WebShowInfo.class).observe(this, new Observer<WebShowInfo>() {

            @Override
            public void onChanged(@Nullable WebShowInfo webShowInfo) {
                // A null value is ignored, leaving the current title and page in place.
                if (webShowInfo == null) {
                    return;
                }
                showWebInfo(webShowInfo);

            }
        });
    }
}
