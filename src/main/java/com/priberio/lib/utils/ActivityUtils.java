/*
 * Decides whether this app's process is out of the foreground by finding its entry in the
 * running-process list.
 */
package com.priberio.lib.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * 应用前后台状态
 */
public class ActivityUtils {

    /**
     * 本应用进程当前不在前台时返回 true
     */
    public static boolean isInBackground(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        // No list, or no entry whose name equals the package name, counts as background; a
        // matching entry counts as foreground only at IMPORTANCE_FOREGROUND.
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.processName.equals(context.getPackageName())) {
                return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }
}
