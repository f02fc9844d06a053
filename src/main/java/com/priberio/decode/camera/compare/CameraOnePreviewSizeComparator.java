/*
 * Orders Camera1 Camera.Size values by width times height, smallest first. Equal areas such as
 * 1280×720 and 960×960 compare as 0, so a stable sort keeps their input order.
 */
package com.priberio.decode.camera.compare;

import android.hardware.Camera;

import java.util.Comparator;

@SuppressWarnings("unchecked")
public class CameraOnePreviewSizeComparator implements Comparator {

    @Override
    public int compare(Object o1, Object o2) {
        return compareByArea((Camera.Size) o1, (Camera.Size) o2);
    }

    public int compareByArea (Camera.Size size1, Camera.Size size2) {
        int firstWidth = size1.width;
        int firstHeight = size1.height;

        int secondWidth = size2.width;
        int secondHeight = size2.height;

        // Casting to long before multiplying keeps each product exact even past Integer.MAX_VALUE.
        return Long.signum((long) firstWidth * firstHeight - (long) secondWidth * secondHeight);
    }
}
