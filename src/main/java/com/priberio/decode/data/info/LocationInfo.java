package com.priberio.decode.data.info;

/**
 * 最近的定位 appended to opened result links.
 */
public class LocationInfo {
    /**
     * Both stay 0.0 until setLocationDetails runs, so 0,0 can also mean no location has been given
     * yet.
     */
    public static double longitude;
    public static double latitude;
}
