/*
 * Screen that loads the page named by the launching intent's "web_url" extra into a WebView, with
 * a title chosen by decode type and a progress bar that follows loading. onCreate binds and
 * configures the views before loading, since loadWebUrl writes to titleView and webView. Links
 * stay inside this WebView, pages with certificate errors are refused, and Back walks the WebView
 * history before closing. onDestroy wipes the WebView's stored data and destroys it.
 */
package com.priberio.decode.ui;

import android.app.Activity;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.priberio.decode.R;
import com.priberio.decode.configuration.Constants;

public class WebViewActivity extends Activity implements View.OnClickListener{
    private final String tag = WebViewActivity.class.getSimpleName();
    private WebView webView;
    /**
     * loadWebUrl overwrites this with the intent extra before any load, so this default is never
     * loaded. A missing extra leaves the field null and nothing is loaded.
     */
    private String url = "http://www.decoder.example";
    private ToggleButton backButton;
    private TextView titleView;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_webview_view);
        bindViews();
        loadWebUrl();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears form data, history, cache, SSL choices and find matches before destroy(), because
        // a destroyed WebView must not be called again.
        if (webView != null){
        	webView.clearFormData();
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearSslPreferences();
            webView.clearMatches();
            webView.destroy();
        }
    }

    private void bindViews() {
        backButton = findViewById(R.id.back_btn);
        titleView = this.findViewById(R.id.tv_title);
        webView = findViewById(R.id.webview);
        progressBar = findViewById(R.id.webview_progressbar);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyChromWebViewClient());
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings ws = webView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        ws.setAllowFileAccess(false);
        ws.setAppCacheEnabled(false);
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setLoadWithOverviewMode(true);
        ws.setDomStorageEnabled(true);
        ws.setSupportZoom(false);
        ws.setBuiltInZoomControls(false);

        // Forces software rendering from API 11 on, where setLayerType exists.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.back_btn) {
            finish();
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back consumes the key only when there is history to return to. When the screen finishes
        // instead, false is returned, so the event also reaches default handling; other keys
        // return false too.
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                if (webView.canGoBack()) {
                    webView.goBack();
                    handled = true;
                } else {
                    finish();
                }
            }
        }
        return handled;
    }

    // 加载URL
    private void loadWebUrl() {
        // 1 means QR code decoding
        if(Constants.DECODE_TYPE == 1) {
            titleView.setText(getString(R.string.string_qrcode));
        }else {
            titleView.setText(getString(R.string.string_product_info));
        }
        url = getIntent().getStringExtra("web_url");

        if(url != null && url.length() > 0) {
            if(!url.regionMatches(true, 0, "http://", 0, 7)
                    && !url.regionMatches(true, 0, "https://", 0, 8)) {
                url = "http://"+url;
            }
            webView.loadUrl(url);
        }
    }


    private class MyWebViewClient extends WebViewClient {

        /**
         * Loads every requested URL in this same WebView and returns true, so no link is handed to
         * another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        // Refuse pages whose certificate cannot be verified
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            handler.cancel();
        }
    }

    private class MyChromWebViewClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // At 100 the bar is hidden. Any lower value shows a hidden bar again and sets its
            // progress, so the bar reappears on the next page load.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }

            super.onProgressChanged(view, newProgress);
        }
    }

}
