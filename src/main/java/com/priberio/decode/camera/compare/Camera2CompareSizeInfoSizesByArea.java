/*
 * Orders SizeInfo entries by the pixel area of their wrapped Size, smallest first.
 */
package com.priberio.decode.camera.compare;

import android.util.Size;

import com.priberio.decode.camera.model.SizeInfo;

import java.util.Comparator;

public class Camera2CompareSizeInfoSizesByArea implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        return compareByArea((SizeInfo) o1, (SizeInfo) o2);
    }

    public int compareByArea (SizeInfo sizeInfo1, SizeInfo sizeInfo2) {

        Size size1 = sizeInfo1.getSize();
        Size size2 = sizeInfo2.getSize();

        // Products are taken in long to avoid int overflow, and Long.signum reduces the difference
        // to -1, 0 or 1. For example, 1920×1080 against 1280×720 gives 1.
        return Long.signum((long) size1.getWidth() * size1.getHeight() - (long) size2.getWidth() * size2.getHeight());
    }
}
