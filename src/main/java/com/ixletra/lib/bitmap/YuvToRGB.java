/*
 * Holds three static int fields and an empty nested class, nothing more.
 */
package com.ixletra.lib.bitmap;

public class YuvToRGB {
    private static int zeroValue;
    private static int oneValue = 0x01;
    private static int twoValue = 0x02;
    private static class RGB {
    }
}
