/*
 * Works out the navigation bar height in pixels, giving 0 whenever the bar is not judged to be
 * showing. getNavigationBarHeight first asks isNavigationBarShowing. That method uses
 * hasNavigationBar, which combines a framework bool resource with an override system property, and
 * then a check chosen by manufacturer. Only when both pass is the framework's
 * navigation_bar_height dimension read.
 */
package com.priberio.decode.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.view.Display;
import android.view.WindowManager;

import java.lang.reflect.Method;

/**
 * Navigation bar tool class
 */

public class NavigationBarUtil {

    private static boolean isNavigationBarShowing(Context context) {
        if (!hasNavigationBar(context))
            return false;
        // On Xiaomi the bar counts as shown when the force_fsg_nav_bar global setting is 0 or
        // absent, since 0 is the default.
        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            // MIUI only
            return Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) == 0;
        }else if(Build.MANUFACTURER.equalsIgnoreCase("huawei")
                || Build.MANUFACTURER.equalsIgnoreCase("oppo") ){
            // Huawei and Oppo are judged by comparing display sizes; every other manufacturer is
            // treated as showing the bar once hasNavigationBar is true.
            return isHuaweiNavigationShowing(context);
        }else {
            return true;
        }
    }

    private static boolean isHuaweiNavigationShowing(Context context){
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // Example: a real size of 1080x2340 with a usable size of 1080x2214 and a top inset of 0
        // gives 2340 != 2214, so the bar is showing. A usable height of 2340 with equal widths
        // gives false.
        Point size = new Point();
        Point realSize = new Point();
        display.getSize(size);
        display.getRealSize(realSize);
        // the bar is showing when the usable size plus the top inset differs from the real size
        return realSize.y != size.y + FullScreenHelper.getSafeInsetTop(context)  || realSize.x != size.x;
    }

    @SuppressLint("PrivateApi")
    private static boolean hasNavigationBar(Context context) {
        boolean hasNavigationBar = false;
        Resources rs = context.getResources();
        // getIdentifier returns 0 when the resource does not exist, which leaves the default of
        // false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id);
        }
        try {
            // SystemProperties is a hidden class reached by reflection; any failure is printed and
            // the resource-based value is kept.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            // "1" means hardware keys, so no bar, and "0" forces a bar; any other value, including
            // null or empty, keeps the resource result.
            if ("1".equals(navBarOverride)) {
                hasNavigationBar = false;
            } else if ("0".equals(navBarOverride)) {
                hasNavigationBar = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNavigationBar;
    }

    public static int getNavigationBarHeight(Context context) {
        if (isNavigationBarShowing(context))
            return getNavigationBarRealHeight(context);
        else
            return 0;
    }

    private static int getNavigationBarRealHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources rs = context.getResources();
        // When the platform has no navigation_bar_height dimension the id is 0 and the height
        // reported is 0.
        int id = rs.getIdentifier("navigation_bar_height", "dimen", "android");
        if (id > 0) {
            return rs.getDimensionPixelSize(id);
        }
        return 0;
    }

}
