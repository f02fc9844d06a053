package com.priberio.lzwc.bluetooth.util;

/**
 * The other version's name for BluetoothDataParser.
 */
public class BluetoothUtil {

    /**
     * Splits a scan reply into [0] its time and [1] its code value (BluetoothDataParser.split).
     */
    public static String[] split(String data) {
        // Only delegates; a change to the parsing belongs in BluetoothDataParser.
        return BluetoothDataParser.split(data);
    }
}
