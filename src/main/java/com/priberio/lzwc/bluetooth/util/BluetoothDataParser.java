package com.priberio.lzwc.bluetooth.util;

import com.priberio.lib.utils.bluetooth.BluetoothUtil;

/**
 * Splits a scan reply of the Bluetooth scanner, "{result:TIME,CODE}" (TIME in milliseconds since
 * 1970, CODE the code value read), into its time and code.
 */
public class BluetoothDataParser {

    /**
     * @return [0] the time, [1] the code value; both empty when the reply has no "key:" or no ','
     */
    public static String[] split(String data) {
        // The reply is cleaned first, so line breaks do not end up inside the time or the code.
        String reply = BluetoothUtil.dealBluetoothString(BluetoothUtil.removeEnterChar(data));
        int colon = reply.indexOf(':');
        int end = reply.lastIndexOf('}');
        // Takes the text after the first ':' up to the last '}' if that '}' comes after it, else
        // to the end: "{result:123,AB}" gives "123,AB".
        String value = reply.substring(colon + 1, end > colon ? end : reply.length());
        int comma = value.indexOf(',');
        if (colon < 0 || comma < 0) {
            return new String[]{"", ""};
        }
        // Splits at the first comma, so a code that itself holds commas stays whole.
        return new String[]{value.substring(0, comma).trim(), value.substring(comma + 1).trim()};
    }
}
