package com.ixletra.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "decode-helper" behind com.ixletra.lib.DecodeHelper (preview
 * analysis), of which no build can be had. This plain stand-in finds no code area in any frame
 * (status -1, centre -1,-1, no assist dots, no refocus request); it only measures the frame's mean
 * luminance to give the light suggestion (0 normal, 1 too dark: flash, 2 overexposed). Registered
 * in src/test/resources/robolectric.properties.
 */
@Implements(DecodeHelper.class)
public class ShadowDecodeHelper {

    /**
     * Empty, so DecodeHelper's own static initializer never runs here.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static DecodeHelper.Result previewImageAvailable(byte[] imageData, int imageWidth, int imageHeight, int scanRectLeft,
                                                               int scanRectRight, int scanRectTop, int scanRectBottom,
                                                               int displayOrientation, boolean isSaveImgFlag) {
        int suggestion = 0;
        int pixels = Math.min(imageData == null ? 0 : imageData.length, imageWidth * imageHeight);
        if (pixels > 0) {
            long sum = 0;
            for (int i = 0; i < pixels; i++) {
                sum += imageData[i] & 0xff;
            }
            long mean = sum / pixels;
            suggestion = mean < 40 ? 1 : mean > 230 ? 2 : 0;
        }
        return new DecodeHelper.Result(-1, -1, -1, null, suggestion, 0, null, 0, false);
    }
}
