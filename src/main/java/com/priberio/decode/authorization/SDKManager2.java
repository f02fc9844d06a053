/*
 * Fills shared static fields in Constants with the context, device brand, model, OS release,
 * package name and version name, then runs sdkcheck. sdkcheck takes the local path,
 * NetWorkManager.setConstantsSuntehckey plus default settings, when the time from
 * PreUtils.getBoolTime is under a day old or the static bool flag is set; otherwise it clears the
 * flag and calls NetWorkManager.sdkCheck. loadPhoneImei reuses a cached IMEI for one day in the
 * same way.
 */
package com.priberio.decode.authorization;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.network.NetWorkManager;
import com.priberio.decode.network.SettingManager;
import com.priberio.decode.utils.PreUtils;
import com.priberio.lib.utils.SystemUtil;

@NotProguard
@Deprecated
public class SDKManager2 {
    public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "network error";

    public static final String SDK_BROADTCAST_INTENT_EXTRA_INFO_KEY_ERROR_CODE = "error_code";

    public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "permission check error";

    // 外部的Authkey是否验证成功过，默认验证不成功
    public static boolean bool = false;

    private static final String TAG = "SDKManager2";

    /**
     * 一定要传入 Application的啊
     *
     * @param context
     */
    @NotProguard
    static public void initialize(Context context) {

        if (context == null) {
            throw new IllegalArgumentException("context can not be null");
        }

        if (!(context instanceof Application)) {
            throw new RuntimeException("context must be an Application Context");
        }


        // Any exception here, such as a missing package entry, is only logged; fields not yet
        // assigned keep their old values and sdkcheck still runs.
        try {
            Constants.mContext = context;

            Constants.PhoneInfo.brand = Build.BRAND;
            Constants.PhoneInfo.model = Build.MODEL;
            Constants.PhoneInfo.osVersion = Build.VERSION.RELEASE;

            Constants.AppInfo.packagename = context.getPackageName();

            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Constants.buildVersion = pi.versionName;
        } catch (Exception e) {
            Log.e("VersionInfo", "Exception", e);
        }

        sdkcheck(context);
    }


    /**
     * 刷新一下IMEI
     */
    @SuppressLint("HardwareIds")
    @NotProguard
    static public void loadPhoneImei() {
        try {
            Context mContext = Constants.mContext;
            if (mContext != null) {
                long time = PreUtils.getSettingLongValue(mContext, PreUtils.APP_IMEI_TIME_KEY);
                // 24*60*60*1000 is 86,400,000 ms; an IMEI stored 23 hours ago is reused, while one
                // stored 25 hours ago is fetched again and re-stamped.
                if ((System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000) {
                    Constants.PhoneInfo.imei = PreUtils.getSettingStringValue(mContext, PreUtils.APP_IMEI_KEY);
                } else {
                    Constants.PhoneInfo.imei = SystemUtil.getImei(mContext);
                    PreUtils.setSettingStringValue(mContext, PreUtils.APP_IMEI_KEY, Constants.PhoneInfo.imei);
                    PreUtils.setSettingLongValue(mContext, PreUtils.APP_IMEI_TIME_KEY, System.currentTimeMillis());
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登陆用户的名字，如果有的话
     *
     * @param userName
     */
    static public void setUserName(String userName) {
        // Null or empty names are stored as "-1".
        if (userName == null || userName.equals("")) {
            Constants.AppInfo.userName = "-1";
        } else {
            Constants.AppInfo.userName = userName;
        }
    }

    /**
     * Static and synchronized, so concurrent checks are serialized on the class lock.
     */
    public static synchronized void sdkcheck(Context context) {
        long time = PreUtils.getBoolTime(context);
        // A time stored 30 hours ago with bool false gives false, taking the network branch.
        boolean bt = (System.currentTimeMillis() - time) < 24 * 60 * 60 * 1000 || bool;


        if (bt) {
            NetWorkManager.setConstantsSuntehckey(context);
            SettingManager.getInstance().loadDefaultSettings();
        } else {
            // bool is reset before the network check, so the local shortcut stays closed until
            // other code sets it again.
            SDKManager2.bool = false;
            NetWorkManager.sdkCheck(context);

        }

    }

}
