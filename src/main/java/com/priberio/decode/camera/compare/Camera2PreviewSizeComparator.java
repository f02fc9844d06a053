/*
 * Orders android.util.Size values by area, smallest first, so sorting puts Camera2 preview sizes
 * in ascending pixel count. The TargetApi marks reflect that Size exists only from API 21.
 */
package com.priberio.decode.camera.compare;

import android.annotation.TargetApi;
import android.os.Build;
import android.util.Size;

import java.util.Comparator;

public class Camera2PreviewSizeComparator implements Comparator {
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public int compare(Object first, Object second) {
        return compareByArea((Size) first, (Size) second);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public int compareByArea (Size first, Size second) {
        int firstWidth = first.getWidth();
        int firstHeight = first.getHeight();

        int secondWidth = second.getWidth();
        int secondHeight = second.getHeight();

        // For example, 640×480 (307,200) against 800×600 (480,000) gives a difference of -172,800,
        // so the result is -1. Long arithmetic keeps products such as 5000×3750 exact.
        return Long.signum((long) firstWidth * firstHeight - (long) secondWidth * secondHeight);
    }
}
