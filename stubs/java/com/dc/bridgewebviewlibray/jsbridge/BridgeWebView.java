/*
 * Stand-in for com.dc.bridgewebviewlibray.jsbridge.BridgeWebView (JsBridge for the X5 WebView, served by no
 * registry). Native handlers are registered by name; the page calls them with
 * window.WebViewJavascriptBridge.callHandler(name, data, responseCallback) and the reply given to the
 * CallBackFunction is handed to responseCallback. Page to native goes through a JavaScript interface, native to
 * page through javascript: URLs.
 */
package com.dc.bridgewebviewlibray.jsbridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class BridgeWebView extends WebView {

    /** Name of the native object the page-side bridge calls. */
    static final String NATIVE_OBJECT = "WebViewJavascriptBridgeNative";

    private static final String BRIDGE_JS = "(function(){"
            + "if(window.WebViewJavascriptBridge){return;}"
            + "var callbacks={},uid=0;"
            + "window.WebViewJavascriptBridge={"
            + "callHandler:function(name,data,cb){var id='';"
            + "if(cb){id='cb_'+(++uid);callbacks[id]=cb;}"
            + "if(data==null){data='';}else if(typeof data!=='string'){data=JSON.stringify(data);}"
            + NATIVE_OBJECT + ".callHandler(name,data,id);},"
            + "_handleResponse:function(id,data){var cb=callbacks[id];if(cb){delete callbacks[id];cb(data);}}};"
            + "var e=document.createEvent('Events');e.initEvent('WebViewJavascriptBridgeReady');"
            + "document.dispatchEvent(e);})();";

    private final Map<String, BridgeHandler> handlers = new HashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new NativeSide(), NATIVE_OBJECT);
        setWebViewClient(new BridgeWebViewClient(this));
    }

    public void registerHandler(String handlerName, BridgeHandler handler) {
        if (handler != null) {
            handlers.put(handlerName, handler);
        }
    }

    /** Defines window.WebViewJavascriptBridge in the loaded page. */
    void injectBridge() {
        loadUrl("javascript:" + BRIDGE_JS);
    }

    private void dispatch(String handlerName, String data, final String callbackId) {
        BridgeHandler handler = handlers.get(handlerName);
        if (handler == null) {
            return;
        }
        handler.handler(data, new CallBackFunction() {
            @Override
            public void onCallBack(String reply) {
                if (callbackId == null || callbackId.isEmpty()) {
                    return;
                }
                final String url = "javascript:WebViewJavascriptBridge._handleResponse("
                        + JSONObject.quote(callbackId) + "," + JSONObject.quote(reply == null ? "" : reply) + ")";
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    loadUrl(url);
                } else {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            loadUrl(url);
                        }
                    });
                }
            }
        });
    }

    /** The page-side bridge's entry into native code; JavaScript calls arrive off the main thread. */
    public class NativeSide {
        @JavascriptInterface
        public void callHandler(final String handlerName, final String data, final String callbackId) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatch(handlerName, data, callbackId);
                }
            });
        }
    }
}
