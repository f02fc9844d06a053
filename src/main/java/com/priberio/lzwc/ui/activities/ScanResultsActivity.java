/*
 * Shows a scanned code's result page in a bridge-enabled web view and lets that page open and
 * steer an embedded scan fragment. Scan info arrives from the bus; each delivery sets the toolbar
 * title, configures the web view the first time and loads the info's address. The page reaches
 * native code in two ways: the "takeIdentifyMatchCode" bridge handler, whose callback is kept in
 * bridgeCallback, and the methods of the object registered as "native". handleDecodeResult routes
 * each decoded code either back through a stored bridge callback as JSON or into the page's
 * STWeb_matchIdentifyCodeID function. A loading dialog opened in onCreate is closed at full
 * progress, on a 404 title or in onStop.
 */
package com.priberio.lzwc.ui.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import butterknife.BindView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.dc.bridgewebviewlibray.jsbridge.BridgeHandler;
import com.dc.bridgewebviewlibray.jsbridge.BridgeWebView;
import com.dc.bridgewebviewlibray.jsbridge.BridgeWebViewClient;
import com.dc.bridgewebviewlibray.jsbridge.CallBackFunction;
import com.priberio.R;
import com.priberio.decode.code.model.ScanType;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lzwc.base.activity.AbsActivity;
import com.priberio.lzwc.utils.StatusBarUtil;
import com.priberio.lzwc.ui.fragment.ScanFragment;
import com.priberio.lzwc.wed.model.CodeResultInfoBean;
import com.priberio.lzwc.entities.ScanCodeShowInfo;
import com.priberio.lzwc.wed.viewmodel.WebViewModel;
import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * 扫码结果页面
 */

public class ScanResultsActivity extends AbsActivity<WebViewModel> {

    private static final String TAG = "ScanResultsActivity";

    @BindView(R.id.load_data_error_view)
    View mLoadErrorView;

    @BindView(R.id.web_scan_result_webview)
    BridgeWebView mWebView;

    /**
     * At most one loading dialog is kept: showLoadingDialog dismisses a showing one before
     * creating the next, and dismissLoadingDialog leaves the reference set.
     */
    private AlertDialog loadingDialog = null;
    /**
     * Created on the first showScanFragment and reused for every later show. Until then it is
     * null, so each method that touches the fragment checks it first.
     */
    private ScanFragment scanFragment;
    /**
     * Latest info delivered from the bus, possibly null; handleScanInfo reads its scan type from
     * here rather than from its own parameter.
     */
    private ScanCodeShowInfo scanInfo;
    /**
     * Address last loaded from scan info; reload loads it again after a failure.
     */
    private String ip = "";
    /**
     * Lets initWebView install settings, clients and the bridge handler only once, on the first
     * scan info; later deliveries change only the title and the URL.
     */
    private boolean webViewSetupPending = true;

    /**
     * Registered under the name "native" in initWebView; its methods post their work to the UI
     * thread before touching views or fragments.
     */
    private JavaScriptInterface jsInterface = new JavaScriptInterface();

    /**
     * Response callback of the most recent "takeIdentifyMatchCode" request. While it is set,
     * handleDecodeResult answers it instead of calling the page function. handleDecodeResult does
     * not reset it after replying; STApp_pushScanView does.
     */
    @Nullable
    private CallBackFunction bridgeCallback = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scan_code_result_view);
        StatusBarUtil.setStatusBarColor(this, R.color.colorPrimary);
        // The dialog is up before any scan info arrives and stays until progress reaches 100, a
        // 404 title shows the error view, or the activity stops.
        showLoadingDialog(getString(R.string.string_loading_data));
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only onCreate opens the dialog, so after a stop and restart it is not shown again.
        dismissLoadingDialog();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers the case where the view was never bound. Loading is stopped and
        // the view paused before its cache, history and form data are cleared and it is destroyed.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.onPause();
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearFormData();
            mWebView.destroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed here; handleBack chooses between closing the fragment, going
        // back a page and finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    /**
     * Checks in a fixed order: scan fragment, then web history, then finish. For example, with the
     * fragment open over a page that has one history entry, the first back removes the fragment,
     * the second goes back a page and the third finishes.
     */
    private void handleBack() {
        if (isScanFragmentVisible()) {
            dismissScanFragment();
        } else {
            if (!mWebView.canGoBack()) {
                finishActivity();
            } else {
                mWebView.goBack();
            }
        }
    }


    @Override
    protected void onFinish() {
        // Sends this base-class finish hook through the same back order as the hardware key
        // instead of finishing right away.
        handleBack();
    }

    @Override
    protected void dataObserver() {
        // Observation is bound to this activity's lifecycle, and every delivered value, null
        // included, is passed to handleInfo.
        LiveBus.getDefault().stickySubscribe("key_activity_web_scan_info", ScanCodeShowInfo.class)
                .observe(this, new Observer<ScanCodeShowInfo>() {
                    @Override
                    public void onChanged(@Nullable ScanCodeShowInfo scanCodeShowInfo) {
                        handleInfo(scanCodeShowInfo);
                    }

                    public void handleInfo(@Nullable ScanCodeShowInfo info) {
                        // Must be stored before handleScanInfo runs, because that method reads the
                        // field and not its argument.
                        scanInfo = info;
                        handleScanInfo(info);
                        loadScanUrl(info);
                    }
                });
    }

    /**
     * A null info skips the title but still runs initWebView. A scan type with no case here leaves
     * the toolbar as it was.
     */
    private void handleScanInfo(ScanCodeShowInfo info) {
        if (info != null) {
            ScanType scanType = scanInfo.getScanType();

            switch (scanType) {
                case tracing:
                    initBackToolbar(getString(R.string.string_product_query));
                    break;
                case authenticIdentification:
                    initBackToolbar(getString(R.string.string_product_check));
                    break;
                case qr:
                    initBackToolbar(getString(R.string.qr_code));
                    break;
            }
        }
        // Runs for every delivery, but the flag limits setup to the first one, which happens
        // before loadScanUrl's first load.
        initWebView();
    }


    private void loadScanUrl(ScanCodeShowInfo info) {
        // A null info loads nothing and leaves ip at its previous value.
        if (info == null) {
            return;
        }
        ip = info.getIp();
        mWebView.loadUrl(ip);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (!(webViewSetupPending))
            return;
        webViewSetupPending = false;
        //获取WebSettings用于配置WebView
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        webSettings.setGeolocationEnabled(true);
        webSettings.setAllowContentAccess(true);
        // Geolocation data is kept in the app-private "database" directory; the "native" interface
        // is registered next, before any page loads.
        String dir = getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
        webSettings.setGeolocationDatabasePath(dir);
        //注册供JS调用的原生接口
        mWebView.addJavascriptInterface(jsInterface, "native");

        // Each override only calls through to super, so error handling and bridge URL handling are
        // those of the bridge client.
        mWebView.setWebViewClient(new BridgeWebViewClient(mWebView) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            @RequiresApi(api = Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissionsCallback callback) {
                //经用户确认后允许地理定位
                new AlertDialog.Builder(ScanResultsActivity.this)
                        .setMessage(origin)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, true, false);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                callback.invoke(origin, false, false);
                            }
                        })
                        .show();
                super.onGeolocationPermissionsShowPrompt(origin, callback);
            }


            //标题含404时显示加载失败页面
            @Override
            public void onReceivedTitle(WebView webView, String title) {
                super.onReceivedTitle(webView, title);
                // Any title that contains "404" anywhere switches to the error view, even if the
                // page itself loaded.
                if (title.contains("404")) {
                    showLoadError();
                }

            }

            //加载进度为100时关闭加载框
            @Override
            public void onProgressChanged(WebView webView, int newProgress) {
                super.onProgressChanged(webView, newProgress);
                // Only an exact 100 closes the dialog; intermediate values leave it up.
                if (newProgress == 100) {
                    dismissLoadingDialog();
                }
            }

            @Override
            public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                super.onShowCustomView(view, customViewCallback);
                // 放置视频全屏时的View
                FrameLayout videoContainer = findViewById(R.id.fl_video_container);
                // 显示视频容器并添加全屏视频的view
                videoContainer.setVisibility(View.VISIBLE);
                // The full-screen view is added into fl_video_container, which is made visible
                // over the page. onHideCustomView removes every child and hides the container
                // again.
                videoContainer.addView(view);
            }

            @Override
            public void onHideCustomView() {
                super.onHideCustomView();
                FrameLayout videoContainer = findViewById(R.id.fl_video_container);
                // 移除放置video的view
                videoContainer.removeAllViews();
                // 隐藏视频容器
                videoContainer.setVisibility(View.GONE);
            }

        });
        registerBridgeHandler();
    }

    private void registerBridgeHandler() {
        // The request data is ignored. Each request opens the scan fragment in mode 1 and keeps
        // the callback for handleDecodeResult, and the work is posted to the UI thread because it
        // changes fragments.
        mWebView.registerHandler("takeIdentifyMatchCode", new BridgeHandler() {

            @Override
            public void handler(String data, final CallBackFunction function) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showScanFragment(1);
                        // Both steps run in the same UI task, so the callback is in place before
                        // the fragment can deliver a result.
                        bridgeCallback = function;
                    }
                });

            }
        });

    }

    @OnClick(R.id.reload_btn)
    public void onClick(View view) {
        if (view.getId() == R.id.reload_btn) {
            reload();
        }
    }

    /**
     * Reverses showLoadError by reloading ip and showing the web view again; the loading dialog is
     * not reopened.
     */
    private void reload() {
        mWebView.loadUrl(ip);
        LogUtil.e(TAG, "----------------reload-----------------");
        mLoadErrorView.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
    }

    private void showLoadError() {
        dismissLoadingDialog();
        mWebView.setVisibility(View.GONE);
        mLoadErrorView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds a full-screen dialog from loading_wait. Touches outside it do not close it. Its
     * content view and size are set after show(), once the dialog has built its own layout, so
     * they replace that layout.
     */
    protected void showLoadingDialog(String message) {
        //TODO 需要显示加载message
        if ((loadingDialog != null) && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        View loadingView = LayoutInflater.from(mContext).inflate(R.layout.loading_wait, null);
        loadingDialog = new AlertDialog.Builder(mContext, R.style.loadingDialog).create();
        loadingDialog.setCanceledOnTouchOutside(false);
        loadingDialog.show();

        loadingDialog.getWindow().setContentView(loadingView);
        loadingDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        StatusBarUtil.setStatusBarColor(loadingDialog, R.color.colorPrimary);
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    private void finishActivity() {
        finish();
    }

    /**
     * Replaces whatever is in rl_scan with the single reused fragment and sets the scan type
     * before committing. The commit is asynchronous, so the fragment is not yet visible when this
     * returns.
     */
    private void showScanFragment(int scanIndex) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (scanFragment == null) {
            scanFragment = new ScanFragment();
        }

        scanFragment.setScanType(scanIndex);
        transaction.replace(R.id.rl_scan, scanFragment);
        transaction.commit();
    }


    /**
     * 在调用js中的函数STWeb_matchIdentifyCodeID(codeID)方法 codeID = 识别码的Id
     */
    public void matchIdentifyCodeId(final String codeId) {
        // Escapes the id so it stays inside the single-quoted argument. Backslashes are doubled
        // first so that the backslashes added for quotes are not doubled again: a'b becomes a\'b.
        // A null id becomes the text null, giving STWeb_matchIdentifyCodeID('null').
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                //加载JS中的函数
                LogUtil.e(TAG, "//调用js中的函数 = STWeb_matchIdentifyCodeID(codeID) codeID = " + codeId);
                //转义后放入JS单引号字符串
                String safeCodeId = codeId == null ? null : codeId.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
                String handlerCode = "javascript:STWeb_matchIdentifyCodeID('" + safeCodeId + "')";
                mWebView.loadUrl(handlerCode);
            }
        });
    }

    /**
     * With a bridge callback set, an empty result becomes a bean with status "1", any other result
     * becomes a bean built from the string, and the bean's JSON is sent back before the fragment
     * is closed. With no callback, an empty or null result is ignored, and any other result is
     * turned into JSON text by parseQueryToJson and passed to the page.
     */
    public void handleDecodeResult(String decodeResult) {
        String code = "";
        if (bridgeCallback != null) {
            CodeResultInfoBean codeResultInfoBean;
            if (TextUtils.isEmpty(decodeResult)) {
                codeResultInfoBean = new CodeResultInfoBean();
                codeResultInfoBean.setStatus("1");
            } else {
                codeResultInfoBean = new CodeResultInfoBean(decodeResult);
            }
            code = JSONObject.toJSONString(codeResultInfoBean);
            bridgeCallback.onCallBack(code);
            dismissScanFragment();

        } else {
            if ((decodeResult != null) && (decodeResult.length() > 0)) {
                String codeId = parseQueryToJson(decodeResult);
                LogUtil.e(TAG, "------------------------handleDecode------------------------");
                matchIdentifyCodeId(codeId);
            }
        }
    }

    /**
     * Builds JSON text from everything after the first '?'. For example, "h/p?a=1&b" gives
     * {"a":"1","b":"null","test":"test"}. Later '?' parts are joined with no separator, so
     * "x?a=1?b=2" yields the single pair "a=1b=2"; it splits into three parts and gets the value
     * "null". With no '?', the result is {"":"null","test":"test"}. The fixed final "test" pair
     * follows the last comma, so the output never ends with a trailing comma.
     */
    private String parseQueryToJson(String decodeResult) {
        StringBuilder jsonBuilder = new StringBuilder();

        String[] stringList = decodeResult.split("\\?");
        String queryValue = "";
        if (stringList != null && stringList.length > 0) {
            // Starts at 1 to drop the part before the first '?'.
            for (int i = 1; i < stringList.length; i++) {
                queryValue += stringList[i];
            }
        } else {
            LogUtil.e(TAG, "stringList = null");
        }

        String[] keysList = queryValue.split("&");
        if (keysList != null && keysList.length > 0) {
            jsonBuilder.append("{");
            for (int i = 0; i < keysList.length; i++) {
                String keyURL = keysList[i];
                String[] keyValueList = keyURL.split("=");
                if (keyValueList != null && keyValueList.length > 0) {
                    String key = keyValueList[0];
                    jsonBuilder.append("\"");
                    jsonBuilder.append(key);
                    jsonBuilder.append("\"");
                    jsonBuilder.append(":");

                    String value = "null";
                    jsonBuilder.append("\"");
                    // Only an exact key=value pair keeps its value; a missing value or an extra
                    // '=' gives "null".
                    if (keyValueList.length == 2) {
                        value = keyValueList[1];
                        jsonBuilder.append(value);
                    } else {
                        jsonBuilder.append(value);
                    }

                    jsonBuilder.append("\"");
                    jsonBuilder.append(",");

                } else {
                    LogUtil.e(TAG, "keysList[" + i + "]  == null");
                }
            }
            jsonBuilder.append("\"");
            jsonBuilder.append("test");
            jsonBuilder.append("\"");
            jsonBuilder.append(":");
            jsonBuilder.append("\"");
            jsonBuilder.append("test");
            jsonBuilder.append("\"");

            jsonBuilder.append("}");

        } else {
            LogUtil.e(TAG, "keysList = null");
        }
        return jsonBuilder.toString();
    }


    /**
     * Removes the fragment only while it is visible, so extra calls before it is shown do nothing.
     */
    private void dismissScanFragment() {
        if (isScanFragmentVisible()) {
            removeScanFragment();
        }
    }

    /**
     * The fragment reference is kept after removal, so the next showScanFragment reuses the same
     * instance.
     */
    private void removeScanFragment() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (scanFragment != null) {
            transaction.remove(scanFragment);
            transaction.commit();
        }
    }

    /**
     * Returns false when no fragment has ever been created.
     */
    private boolean isScanFragmentVisible() {
        if (scanFragment != null) {
            return scanFragment.isVisible();
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // On each focus change while the fragment is resumed, the fragment is handed its capture
        // image view again.
        if (scanFragment != null && scanFragment.isResumed()) {
            ImageView ivCapture = scanFragment.getView().findViewById(R.id.iv_capture);
            scanFragment.setPreview(ivCapture);
        }

    }

    /**
     * Tells the page whether the scan view is showing by passing the string 'true' or 'false' to
     * STWeb_matchScanViewIsDisplay.
     */
    public void notifyScanViewDisplay(boolean isDisplay) {
        if (isDisplay) {
            String handlerCode = "javascript:STWeb_matchScanViewIsDisplay('true')";
            mWebView.loadUrl(handlerCode);
        } else {
            String handlerCode = "javascript:STWeb_matchScanViewIsDisplay('false')";
            mWebView.loadUrl(handlerCode);
        }

    }


    /*window.STApp_showScanView('0')
    index: '0'/'1'/'2'  0为溯源模式，1为真伪模式,2为二维码模式*/
    public class JavaScriptInterface {
        /**
         * Posts the chosen scan mode as a sticky event and then finishes directly, bypassing
         * handleBack's fragment and history checks.
         */
        @JavascriptInterface
        public void STApp_showScanView(final String mode) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //未知模式默认使用溯源模式
                    switch (mode) {
                        case "0":
                            LiveBus.getDefault().postStickyEvent("key_change_scan_mode", ScanType.tracing);
                            break;
                        case "1":
                            LiveBus.getDefault().postStickyEvent("key_change_scan_mode", ScanType.authenticIdentification);
                            break;
                        case "2":
                            LiveBus.getDefault().postStickyEvent("key_change_scan_mode", ScanType.qr);
                            break;
                        default:
                            LiveBus.getDefault().postStickyEvent("key_change_scan_mode", ScanType.tracing);
                            break;
                    }
                    finishActivity();
                }
            });
        }

        /**
         * A null or empty index opens mode 0. A non-numeric index makes Integer.parseInt throw
         * inside the UI task.
         */
        @JavascriptInterface
        public void STApp_pushScanView(final String index) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int scanIndex = 0;
                    if (index != null && index.length() > 0) {
                        scanIndex = Integer.parseInt(index);
                    }
                    // These codes go to STWeb_matchIdentifyCodeID, not to an earlier bridge call.
                    bridgeCallback = null;
                    showScanFragment(scanIndex);
                }
            });
        }

        //window.STApp_dismissScanView
        @JavascriptInterface
        public void STApp_dismissScanView() {
            // Removes the fragment only if it is currently visible.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissScanFragment();
                }
            });
        }

        //window.STApp_scanCodeHintAndMacthResult()
        @JavascriptInterface
        public void STApp_scanCodeHintAndMacthResult(final String commonsSysCode) {
            // Text sent before the first fragment is created is dropped.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanFragment != null) {
                        scanFragment.showResultText(commonsSysCode);
                    }
                }
            });
        }


        //window.STApp_startScanCode()
        @JavascriptInterface
        public void STApp_startScanCode() {
            // Restarts scanning in the existing fragment; does nothing if none has been created.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanFragment != null) {
                        scanFragment.resetScan();
                    }
                }
            });
        }

        //window.STApp_stopScanCode()
        @JavascriptInterface
        public void STApp_stopScanCode() {
            // Stops decoding in the existing fragment; does nothing if none has been created.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (scanFragment != null) {
                        scanFragment.stopDecoding();
                    }
                }
            });
        }
    }
}
