/*
 * Stand-in for com.dc.bridgewebviewlibray.jsbridge.BridgeHandler (the JsBridge library for the X5 WebView,
 * served by no registry): a native handler the page calls by name.
 */
package com.dc.bridgewebviewlibray.jsbridge;

public interface BridgeHandler {

    /** Called on the main thread with the page's data; the reply goes back through function. */
    void handler(String data, CallBackFunction function);
}
