/*
 * Stores the scan and IM server URLs under two fixed preference keys through SpUtil. Getters
 * return an empty string when nothing is saved. clearLocalUrl writes empty strings rather than
 * removing the keys, so a cleared value reads the same as one never set.
 */
package com.priberio.lib.net.url;

import android.content.Context;

import com.priberio.lib.utils.sharedpreferences.SpUtil;

/**
 * 本地保存的服务器地址 (set from the debug dialog), kept across restarts.
 */
public class SaveLocalUrl {

    private static final String KEY_SCAN_URL = "local_scan_url";
    private static final String KEY_IM_URL = "local_im_url";

    public static void saveLocatScanUrl(Context context, String url) {
        SpUtil.putString(context, KEY_SCAN_URL, url);
    }

    public static void saveLocatIMUrl(Context context, String url) {
        SpUtil.putString(context, KEY_IM_URL, url);
    }

    public static String getLocatScanIp(Context context) {
        return SpUtil.getString(context, KEY_SCAN_URL, "");
    }

    public static String getLocatImIp(Context context) {
        return SpUtil.getString(context, KEY_IM_URL, "");
    }

    public static void clearLocalUrl(Context context) {
        SpUtil.putString(context, KEY_SCAN_URL, "");
        SpUtil.putString(context, KEY_IM_URL, "");
    }
}
