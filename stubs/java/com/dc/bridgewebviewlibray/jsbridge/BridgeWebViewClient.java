/*
 * Stand-in for com.dc.bridgewebviewlibray.jsbridge.BridgeWebViewClient (JsBridge for the X5 WebView, served by
 * no registry): puts the page-side bridge (window.WebViewJavascriptBridge) into each page when it has loaded.
 */
package com.dc.bridgewebviewlibray.jsbridge;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class BridgeWebViewClient extends WebViewClient {

    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        webView.injectBridge();
    }
}
