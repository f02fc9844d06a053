/*
 * Checks getCustomRange on the CameraUtils singleton with raw Range arrays, hence the unchecked
 * suppression. Given 5..10 ahead of 7..30 it returns the 5..10 range, and for an empty array it
 * returns null.
 */
package com.priberio.decode.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Range;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilsTest {
    @Test
    @SuppressWarnings("unchecked")
    public void customRangeIsTheFirstMatch() {
        Range<Integer> low = new Range<>(5, 10);
        assertEquals(low, CameraUtils.getInstance().getCustomRange(new Range[]{low, new Range<>(7, 30)}));
        assertNull(CameraUtils.getInstance().getCustomRange(new Range[0]));
    }
}
