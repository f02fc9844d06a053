package com.priberio.lib.utils.bluetooth;

/**
 * Helpers for the text replies of the Bluetooth scanner, e.g. "{voltage:3.92}\r\n".
 */
public class BluetoothUtil {

    /**
     * Drops the line ends the device puts after each reply.
     */
    public static String removeEnterChar(String data) {
        if (data == null) {
            return "";
        }
        // Both characters are removed wherever they appear, not only at the end, so "a\r\nb" gives
        // "ab".
        return data.replace("\r", "").replace("\n", "");
    }

    /**
     * Drops what comes before the reply's opening '{', so "xx{voltage:3.92}" gives "voltage:3.92}".
     */
    public static String dealBluetoothString(String data) {
        if (data == null) {
            return "";
        }
        int start = data.indexOf('{');
        // With no '{' the whole text is kept, only trimmed; a closing '}' is never removed.
        return start < 0 ? data.trim() : data.substring(start + 1).trim();
    }

    /**
     * The voltage as shown to the user, e.g. "3.92" gives "3.92V".
     */
    public static String getDeviceVoltage(String value) {
        if (value == null || value.trim().isEmpty()) {
            return "";
        }
        String voltage = value.trim();
        return voltage.endsWith("V") || voltage.endsWith("v") ? voltage : voltage + "V";
    }
}
