package com.priberio.lzwc.bluetooth.util;

/**
 * The other version's name for TimeValidator.
 */
public class CheckCode {

    /**
     * Whether a reply's time lies within window milliseconds of now (TimeValidator.isWithin).
     */
    public static boolean isWithin(String time, long now, int window) {
        // Only delegates; a time that is not a number gives false, as in TimeValidator.
        return TimeValidator.isWithin(time, now, window);
    }
}
