/*
 * Orders CameraOneSizeInfo entries by the area of their wrapped Camera.Size, smallest first.
 */
package com.priberio.decode.camera.compare;

import com.priberio.decode.camera.model.CameraOneSizeInfo;

import java.util.Comparator;

public class CameraOneSizeCompareSizes implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareByArea((CameraOneSizeInfo) o1, (CameraOneSizeInfo) o2);
    }

    public int compareByArea (CameraOneSizeInfo sizeInfo1, CameraOneSizeInfo sizeInfo2) {
        // Products are computed in long and reduced by Long.signum, so 320×240 against 640×480
        // returns -1.
        return Long.signum((long) sizeInfo1.getSize().width * sizeInfo1.getSize().height - (long) sizeInfo2.getSize().width * sizeInfo2.getSize().height);
    }
}
