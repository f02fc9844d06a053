/*
 * Reports whether location is on, meaning the GPS or network provider is enabled, by asking the
 * system LocationManager through the SDK's context.
 */
package com.priberio.decode.utils;

import android.content.Context;
import android.location.LocationManager;

import com.priberio.decode.authorization.SDKManager;

/**
 * 位置工具类
 *
 */
public class LocationUtil {
    /**
     * 查看位置信息是否开启
     *
     * @return true:已开启；false:未开启
     */
    public static boolean isLocationAvailable() {
        LocationManager locationManager = (LocationManager) SDKManager.getInstance().getContext().getSystemService(Context.LOCATION_SERVICE);
        // Either provider alone is enough; false only when both are off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }
}
