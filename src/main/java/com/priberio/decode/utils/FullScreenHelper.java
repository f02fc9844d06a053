package com.priberio.decode.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.WindowInsets;

/**
 * Sizes of the system bars and the display cutout, for laying out full-screen pages.
 */
public class FullScreenHelper {

    public static int getStatusBarHeight() {
        Resources rs = Resources.getSystem();
        // Looks up the framework dimension by name and gives 0 if the system defines none.
        int id = rs.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? rs.getDimensionPixelSize(id) : 0;
    }

    public static int getNavigationBarHeight(Context context) {
        return NavigationBarUtil.getNavigationBarHeight(context);
    }

    /**
     * The cutout's top inset of an activity's window (Android 9+), 0 for other contexts.
     */
    public static int getSafeInsetTop(Context context) {
        // Returns 0 before Android 9 and for contexts that are not an Activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && context instanceof Activity) {
            // getRootWindowInsets is null until the view is attached, so calling this before the
            // window is shown gives 0.
            WindowInsets insets = ((Activity) context).getWindow().getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }
        return 0;
    }
}
