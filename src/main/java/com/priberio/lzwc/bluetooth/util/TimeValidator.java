package com.priberio.lzwc.bluetooth.util;

/**
 * Checks the time a Bluetooth reply carries against the phone's clock.
 */
public class TimeValidator {

    /**
     * @param time   milliseconds since 1970, as text
     * @param now    the phone's time in milliseconds
     * @param window the largest difference allowed, in milliseconds
     * @return false when time is no number or lies more than window away from now
     */
    public static boolean isWithin(String time, long now, int window) {
        try {
            // The difference is absolute, so replies ahead of or behind the phone's clock both
            // pass: window 5000 accepts up to 5 s either way. time must not be null, because only
            // NumberFormatException is caught.
            return Math.abs(now - Long.parseLong(time.trim())) <= window;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
