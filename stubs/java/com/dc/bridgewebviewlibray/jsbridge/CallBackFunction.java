/*
 * Stand-in for com.dc.bridgewebviewlibray.jsbridge.CallBackFunction (JsBridge for the X5 WebView, served by
 * no registry): hands a handler's reply back to the page's callback.
 */
package com.dc.bridgewebviewlibray.jsbridge;

public interface CallBackFunction {

    void onCallBack(String data);
}
