/*
 * Keeps the latest location fix as a ScanLocationInfo copied from a Baidu BDLocation, and
 * broadcasts each new fix locally under the key location_info. getLastLocation returns the cached
 * fix, which is null until the first update.
 */
package com.priberio.lzwc.utils;

import com.baidu.location.BDLocation;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.lib.manager.LibLocalBroadcastManager;
import com.priberio.lzwc.managers.LocationManager;

public class LocationInfoUtil {
    private static ScanLocationInfo lastLocation;

    public static ScanLocationInfo getLastLocation() {
        return lastLocation;
    }

    public static void updateLocation(BDLocation bdLocation) {
        ScanLocationInfo locationInfo = new ScanLocationInfo();
        locationInfo.setLongitude(bdLocation.getLongitude());
        locationInfo.setLatitude(bdLocation.getLatitude());
        locationInfo.setCoordType(bdLocation.getCoorType());
        locationInfo.setCountry(bdLocation.getCountry());
        locationInfo.setProvince(bdLocation.getProvince());
        locationInfo.setCity(bdLocation.getCity());
        locationInfo.setDistrict(bdLocation.getDistrict());
        locationInfo.setDetailAddress(bdLocation.getAddrStr());
        // Cached before broadcasting, so a receiver calling getLastLocation already gets this fix.
        lastLocation = locationInfo;
        LibLocalBroadcastManager.getInstance().send("location_info", "location_info", locationInfo);
    }

    public static void startLocation(){
        LocationManager.getInstance().startLocation();
    }
}
