/*
 * Lazily created singleton that holds no state of its own; each call to its one query asks
 * LocationUtil afresh whether GPS or network location is on.
 */
package com.priberio.lib.location;

import com.priberio.decode.utils.LocationUtil;

/**
 * Location state as the decoder sees it.
 */
public class LocationManager {

    private static LocationManager instance;

    public static LocationManager getInstance() {
        if (instance == null) {
            synchronized (LocationManager.class) {
                if (instance == null) {
                    instance = new LocationManager();
                }
            }
        }
        return instance;
    }

    /**
     * 位置服务（GPS 或网络定位）是否开启
     */
    public boolean isLocationAvailable() {
        return LocationUtil.isLocationAvailable();
    }
}
