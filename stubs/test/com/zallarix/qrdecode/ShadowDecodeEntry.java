package com.zallarix.qrdecode;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the native library "qrscan" behind com.zallarix.qrdecode.DecodeEntry
 * (System.loadLibrary cannot load it on the JVM). decodeFromJNI decodes the luminance bytes with
 * ZXing, the package that does this work: flag 1 asks for QR codes, flag 2 for the other 2D codes
 * (Data Matrix, Aztec, PDF417). Registered in src/test/resources/robolectric.properties.
 */
@Implements(DecodeEntry.class)
public class ShadowDecodeEntry {

    /**
     * The empty body takes the place of DecodeEntry's whole static initializer under Robolectric,
     * so none of that class's static setup runs in these tests.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String decodeFromJNI(int flags, byte[] src, int width, int height, int pitch, int bytesPerPixel, int subWidth, int subHeight) {
        if (src == null || width <= 0 || height <= 0) return null;
        List<BarcodeFormat> formats = new ArrayList<>();
        if ((flags & 1) != 0) formats.add(BarcodeFormat.QR_CODE);
        if ((flags & 2) != 0) {
            formats.add(BarcodeFormat.DATA_MATRIX);
            formats.add(BarcodeFormat.AZTEC);
            formats.add(BarcodeFormat.PDF_417);
        }
        if (formats.isEmpty()) return null;
        // Pitch 0 means rows are width bytes apart; only the luminance byte of each pixel is read.
        int bpp = Math.max(bytesPerPixel, 1);
        int rowBytes = pitch > 0 ? pitch : width * bpp;
        byte[] luminance = src;
        if (bpp > 1 || rowBytes != width) {
            luminance = new byte[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    luminance[y * width + x] = src[y * rowBytes + x * bpp];
                }
            }
        }
        int w = subWidth > 0 && subWidth <= width ? subWidth : width;
        int h = subHeight > 0 && subHeight <= height ? subHeight : height;
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height,
                (width - w) / 2, (height - h) / 2, w, h, false);
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
