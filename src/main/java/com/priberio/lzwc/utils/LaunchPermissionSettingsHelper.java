package com.priberio.lzwc.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system page where the user grants this app's permissions by hand, for when a
 * permission was refused and the system will not ask again.
 */
public class LaunchPermissionSettingsHelper {

    /**
     * <p>打开本应用的系统设置界面（应用详情），用户可在其中授予权限</p>
     */
    public static void openAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme with this package name opens this app's own details page rather
        // than a list of apps.
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    /**
     * <p>引导用户到系统设置中自行授予权限</p>
     */
    public static void openPermissionSettings(Activity activity) {
        // Same as openAppSettings. launch does the same.
        openAppSettings(activity);
    }

    public static void launch(Activity activity) {
        openAppSettings(activity);
    }
}
