/*
 * Static readers of device and app facts, none of which keeps state. Locale, model and OS version
 * come from Build. The version name and manifest meta-data come through PackageManager. It also
 * gives a device identifier and network connectivity.
 */
package com.priberio.lib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * 系统与设备信息
 */
public class SystemUtil {

    /**
     * 当前界面语言，如 "zh"、"en"
     */
    public static String getSystemtLanguage(Context context) {
        return getCurrentLocale(context).getLanguage();
    }

    /**
     * 当前界面语言的国家/地区，如 "CN"、"US"
     */
    public static String getLocale(Context context) {
        return getCurrentLocale(context).getCountry();
    }

    private static Locale getCurrentLocale(Context context) {
        // From API 24 the configuration holds a locale list whose first entry is the primary
        // locale; earlier versions only have the single locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return context.getResources().getConfiguration().getLocales().get(0);
        }
        return context.getResources().getConfiguration().locale;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 设备标识：能读取 IMEI 时返回 IMEI，否则（无权限或系统不允许）返回 ANDROID_ID
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei(Context context) {
        String imei = null;
        // getDeviceId throws SecurityException when the app lacks the permission or the platform
        // refuses it; that case is treated like having no IMEI.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                imei = tm.getDeviceId();
            }
        } catch (SecurityException e) {
            imei = null;
        }
        // Falls back to ANDROID_ID when the IMEI is null or empty. If that is null too the result
        // is an empty string, so callers never get null.
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei == null ? "" : imei;
    }

    /**
     * 网络是否可用
     */
    public static boolean isNetOk(Context context) {
        // Unlike NetUtil.getNetWorkState, this only says whether some network is connected, not
        // which type.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * AndroidManifest 中 meta-data "com.priberio.lbsapi.API_KEY" 的值，没有时为空字符串
     */
    public static String getSDKKey(Context context) {
        try {
            ApplicationInfo ai = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            // A missing key, a missing meta-data bundle or an unknown package all end in an empty
            // string.
            if (bundle != null && bundle.getString("com.priberio.lbsapi.API_KEY") != null) {
                return bundle.getString("com.priberio.lbsapi.API_KEY");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }
}
