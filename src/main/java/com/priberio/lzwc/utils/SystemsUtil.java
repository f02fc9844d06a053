/*
 * Helpers that compare dotted version strings, close all of the app's tasks and read the installed
 * version name, using the App singleton's context for system services.
 */
package com.priberio.lzwc.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.priberio.lzwc.App;

import java.util.List;

public class SystemsUtil {
    /**
     * 比较2个版本号的大小，前者大则返回1，后者大返回-1，相等则返回0.
     * 举例：v1="5.09.129", v2="5.09.122" 返回1
     * @param v1 "5.09.129"
     * @param v2 "5.09.122"
     * @return 1、-1 或 0
     */
    public static int compareVersions(String v1, String v2) {
        if (v1.equals(v2)) {
            return 0;
        }
        // Splits on dots and underscores and compares segments as longs, so 5.10 is newer than 5.9
        // and trailing zero segments are ignored, making 1.2.0 equal 1.2. A segment that is not a
        // plain number makes Long.parseLong throw NumberFormatException.
        String[] vals1 = v1.split("[._]");
        String[] vals2 = v2.split("[._]");
        int minLength = Math.min(vals1.length, vals2.length);
        long diff = 0L;
        int i;
        //逐段比较数字大小，遇到不相等的段即停止
        for (i = 0; i < minLength; i++) {
            diff = Long.parseLong(vals1[i]) - Long.parseLong(vals2[i]);
            if (diff != 0L) {
                break;
            }
        }
        if (diff == 0L) {
            //公共部分相等，则看较长一方剩余的段是否有大于0的
            for (int j = i; j < vals1.length; j++) {
                if (Long.parseLong(vals1[j]) > 0L) {
                    return 1;
                }
            }
            for (; i < vals2.length; i++) {
                if (Long.parseLong(vals2[i]) > 0L) {
                    return -1;
                }
            }
            return 0;
        }
        return diff > 0L ? 1 : -1;
    }


    /**
     * Finishes each task that getAppTasks lists for this app, removing it from the recent-tasks
     * list.
     */
    public static void finishAllTasks() {
        // 获取 ActivityManager
        ActivityManager am = (ActivityManager) App.getInstance().getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

        // 获取正在运行的任务列表
        List<ActivityManager.AppTask> appTasks = am.getAppTasks();

        // 遍历任务列表并完成每个任务
        for (ActivityManager.AppTask appTask : appTasks) {
            // 完成任务
            appTask.finishAndRemoveTask();
        }
    }

    public static String getAppVersionName() {
        PackageManager packageManager = App.getInstance().getApplicationContext().getPackageManager();

        try {
            // 获取 PackageInfo 对象
            PackageInfo packageInfo = packageManager.getPackageInfo(App.getInstance().getApplicationContext().getPackageName(), 0);
            // 获取版本号
            return packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to a fixed version string when the package lookup fails.
            return "2.3.27";
        }
    }
}
