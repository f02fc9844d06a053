package com.priberio.decode.data.info;

/**
 * 设备信息 appended to opened result links.
 */
public class DeviceInfo {
    /**
     * These start as empty text, so code that reads them before setPhoneInfo gets empty text
     * instead of null.
     */
    public static String model = "";
    public static String imei = "";
    public static String osVersion = "";
}
