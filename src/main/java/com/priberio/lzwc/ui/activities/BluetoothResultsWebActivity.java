package com.priberio.lzwc.ui.activities;

import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.lifecycle.Observer;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.priberio.R;
import com.priberio.lzwc.base.activity.BaseActivity;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.utils.LiveBus;

public class BluetoothResultsWebActivity extends BaseActivity {

    private WebView webView;

    private void initViews() {
        findViewById(R.id.F).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        webView = findViewById(R.id.c1);
    }

    private void configureWebView() {
        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are enabled because the page loaded here is a live web page.
        webSettings.setJavaScriptEnabled(true);//启用js
        webSettings.setDomStorageEnabled(true);// 开启 DOM storage API 功能
        webSettings.setSupportZoom(true);//允许缩放
        webSettings.setBuiltInZoomControls(true);//显示放大缩小按钮
        webSettings.setDisplayZoomControls(false);//不显示缩放控制
        /*
         * LOAD_DEFAULT: Default cache usage mode. If the navigation type does not impose a specific behavior, use cached resources when they are available and not expired, otherwise load resources from the network.
         * LOAD_CACHE_ELSE_NETWORK: Use cached resources when they are available, even if they have expired. Otherwise load resources from the network.
         * LOAD_NO_CACHE: Do not use the cache, load from the network.
         * LOAD_CACHE_ONLY: Do not use the network, only read from the cache.
         */
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAllowFileAccess(false); // 不允许访问文件
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// 支持通过js打开新窗口
        webSettings.setLoadsImagesAutomatically(true); // 支持自动加载图片
        webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load rather than proceeding.
                handler.cancel();
            }
        });
    }

    private void observeScanInfo(){
        // Sticky subscription: the last posted scan info is delivered even if it was posted before
        // this screen opened.
        LiveBus.getDefault().stickySubscribe("key_activity_web_bluetooth_scan_info", ScanCodeShowInfo.class)
                .observe(this, new Observer<ScanCodeShowInfo>() {
                    @Override
                    public void onChanged(ScanCodeShowInfo scanCodeShowInfo) {
                        if (scanCodeShowInfo == null){
                            return;
                        }

                        final String addr = scanCodeShowInfo.getIp();
                        // The address comes straight from the scan info and is loaded without any
                        // check.
                        webView.loadUrl(addr);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d);
        QMUIStatusBarHelper.setStatusBarLightMode(this);
        initViews();
        configureWebView();
        observeScanInfo();
    }
}
