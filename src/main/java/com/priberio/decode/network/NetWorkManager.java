/*
 * Talks to the backend through HttpDataAsynHelper's asynchronous callbacks. sdkCheck reads the
 * authorization key from the app's manifest meta-data and sends it with the package name. It then
 * records the outcome in SDKManager2.bool and a saved timestamp through PreUtils. queryErpIp sends
 * a scanned Product, parses the JSON reply into CallbackData, and hands the ByteDecodeManager
 * either an http-prefixed erpip or a "code:message" failure string. ScanStateCallback forwards
 * bundle or exception results to ScanManager's listeners, and shared state lives in
 * Constants.mContext, Constants.suntehckey and SDKManager2.bool.
 */
package com.priberio.decode.network;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ByteDecodeManager;
import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.network.pojo.CallbackData;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.utils.PreUtils;
import com.priberio.decode.utils.log.SdkLog;

public class NetWorkManager {

    private final static String logTag = NetWorkManager.class.getSimpleName();


    /**
     * When the context is null or no key is configured, this only logs and returns. Otherwise the
     * verdict arrives later on the callback, so SDKManager2.bool keeps its old value until the
     * request completes.
     */
    @NotProguard
    public static void sdkCheck(final Context context) {
        if (context == null) {
            SdkLog.e(logTag, "context 异常");
            return;
        }

        String appPackageName = context.getPackageName().trim();
        // Refreshes the key from the manifest before the emptiness check, so the check sees the
        // current value. A key already held in Constants survives if the manifest has none.
        setConstantsSuntehckey(context);
        if (Constants.suntehckey == null || Constants.suntehckey.length() == 0) {
            SdkLog.e("", "授权码没有配置.");
            return;
        }
        // Both the package name and the key are trimmed before sending, so stray whitespace in the
        // manifest value does not change what the server sees.
        HttpDataAsynHelper.checkSdk(appPackageName, Constants.suntehckey.trim(), new HttpDataAsynHelper.Callback() {
            @Override
            public void onStringResult(String str) {
                // Only the exact reply "0" counts as success. A null reply, an empty reply or any
                // other code, such as "1", takes the failure branch.
                if(str!= null && str.equals("0")) {
                    SdkLog.e(logTag,"授权码 验证通过");
                    SDKManager2.bool = true;
                    // Success stores the current time in milliseconds, while both failure paths
                    // store 0 instead.
                    PreUtils.saveBoolTime(Constants.mContext, System.currentTimeMillis());
                }else {
                    SDKManager2.bool = false;
                    PreUtils.saveBoolTime(Constants.mContext, 0);
                    SdkLog.e(logTag,"授权码 验证失败");
                }
            }
            @Override
            public void onException(Exception e) {
                SDKManager2.bool = false;
                PreUtils.saveBoolTime(Constants.mContext, 0);
                // After clearing the flag and the saved time, a failed request starts a fresh
                // sdkCheck with Constants.mContext, so a network error leads to another
                // asynchronous request. If mContext is null, that call only logs.
                NetWorkManager.sdkCheck(Constants.mContext);
                SdkLog.e("", "sdk 验证失败");
            }
            @Override
            public void onBundleResult(Bundle bundle) {
            }
        });
    }

    /**
     * Copies the "com.priberio.lbsapi.API_KEY" meta-data value into Constants.suntehckey. A missing
     * package, missing meta-data or missing key leaves the old value in place.
     */
    @NotProguard
    public static void setConstantsSuntehckey(Context context) {
        String appPackageName = context.getPackageName();
        Bundle appMetaData = null;
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(appPackageName, PackageManager.GET_META_DATA);
            appMetaData = ai.metaData;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (appMetaData != null) {
            String suntehckey = appMetaData.getString("com.priberio.lbsapi.API_KEY");
            if (suntehckey != null) {
                Constants.suntehckey = suntehckey;
            }
        }
    }

    /**
     * A null product returns at once, and no result is ever posted. erpFlag picks how a usable
     * address is delivered: as code 10001 through postResult, or as result 0 through
     * postResultWithProduct together with the product.
     */
    public static void queryErpIp(final Product product, final boolean erpFlag, final ByteDecodeManager manager) {
        if (product == null) {
            return;
        }

        HttpDataAsynHelper.sendCodeInformation(product, new HttpDataAsynHelper.Callback() {
            @Override
            public void onStringResult(String data) {
                CallbackData callbackData = new CallbackData();
                try {
                    // fastjson maps the reply's code, msg, erpip and point fields. Malformed JSON
                    // lands in the catch below, which posts FAIL with an empty message.
                    callbackData = JSON.parseObject(data, CallbackData.class);
                    if (callbackData != null) {
                        if (callbackData.code == 0) {
                            if (callbackData.erpip != null && callbackData.erpip.length() > 0) {
                                if (!callbackData.erpip.contains("http://") && !callbackData.erpip.contains("https://")) {
                                    callbackData.erpip = "http://" + callbackData.erpip;
                                }

                                if (erpFlag) {
                                    manager.postResult(10001, callbackData.erpip, 0);
                                } else {
                                    manager.postResultWithProduct(0, callbackData.erpip, product, 0);
                                }
                            } else {
                                // A reply with code 0 but a missing or empty erpip posts the fixed
                                // text "0:callbackData.erpip = null".
                                manager.postResult(OnScanListener.FAIL, callbackData.code + ":" + "callbackData.erpip = null", 0);
                            }

                        } else {
                            // An empty or missing msg is replaced by the literal text "null", so
                            // code 3 with no message posts "3:null".
                            if (callbackData.msg == null || callbackData.msg.length() == 0) {
                                callbackData.msg = "null";
                            }
                            manager.postResult(OnScanListener.FAIL, callbackData.code + ":" + callbackData.msg, 0);
                        }

                    } else {
                        manager.postResult(OnScanListener.FAIL, "JSON.parseObject(data, CallbackData.class) = null", 0);
                    }
                } catch (Exception e) {
                    manager.postResult(OnScanListener.FAIL, "", 0);
                }
            }

            @Override
            public void onException(Exception e) {

            }

            @Override
            public void onBundleResult(Bundle bundle) {

            }
        });

        if (product.counterfeit == Product.CheckResult.FAIL.value) {// 验码 失败
            return;
        }
    }

    /**
     * Relays results to ScanManager's listeners: a bundle's erpip with status 0, or an exception's
     * message with status -1. Plain string replies are ignored.
     */
    static final class ScanStateCallback implements HttpDataAsynHelper.Callback {
        ScanStateCallback() {
        }

        public void onBundleResult(Bundle bundle) {
            // The cast expects the "erpip" entry to be a String. If the entry is absent, get
            // returns null and null is passed on with status 0.
            String erpip = (String)bundle.get("erpip");
            ScanManager.getInstance().fireListeners(0, erpip);
        }

        public void onStringResult(String str) {
        }

        public void onException(Exception e) {
            SdkLog.e("", e.getMessage());
            ScanManager.getInstance().fireListeners(-1, e.getMessage());
        }
    }
}
