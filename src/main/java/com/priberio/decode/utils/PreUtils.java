/*
 * Wraps the app's default SharedPreferences with typed getters and setters, each saving with
 * commit(), which writes to disk before returning. The generic setters and getters are
 * synchronized on the class, so calls to them run one at a time. saveBoolTime and getBoolTime are
 * not synchronized. Three keys are prefixed with the device brand and model from
 * Constants.PhoneInfo, so a stored value is tied to that device's key.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.configuration.Constants;

@NotProguard
public class PreUtils {

    /**
     * The key joins brand, "_" and model, then appends the suffix with no separator, so brand B
     * and model M give "B_MBOOL_TIME_KEY".
     */
    private static final String BOOL_TIME_KEY = Constants.PhoneInfo.brand+"_"+Constants.PhoneInfo.model+"BOOL_TIME_KEY";
    public static final String APP_IMEI_KEY = Constants.PhoneInfo.brand+"_"+Constants.PhoneInfo.model+"APP_IMEI_KEY";
    public static final String APP_IMEI_TIME_KEY = Constants.PhoneInfo.brand+"_"+Constants.PhoneInfo.model+"APP_IMEI_TIME_KEY";



    /**
     * There is no null-context guard here, unlike the other setters.
     */
    public static synchronized void setSettingBooleanValue(Context context, String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static synchronized boolean getSettingBooleanValue(Context context, String key) {
        // A key that was never stored reads as true, not false.
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, true);
    }

    public static synchronized void setSettingIntValue(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
    }

    public static synchronized int getSettingIntValue(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
    }

    public static synchronized void setSettingStringValue(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * A null context gives null while a missing key gives "", so callers must handle both cases.
     */
    public static synchronized String getSettingStringValue(Context context, String key) {
        if (context == null) {
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    public static synchronized void setSettingLongValue(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(key, value).commit();
    }

    /**
     * Both a null context and a missing key give 0, so the two cannot be told apart.
     */
    public static synchronized long getSettingLongValue(Context context, String key) {
        if (context == null) {
            return 0;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(key, 0);
    }

    /**
     * Stores under the device-specific BOOL_TIME_KEY and is not synchronized, unlike the generic
     * setters.
     */
    public static void saveBoolTime(Context context, final long time) {
        if (context == null) {
            return;
        }
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putLong(BOOL_TIME_KEY, time);
        editor.commit();
    }

    public static long getBoolTime(Context context) {
        if (context == null) {
            return 0;
        }
        // Returns 0 when no time was ever saved.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(BOOL_TIME_KEY, 0);
    }

}
