/*
 * Lazily created singleton with one helper that logs an array of integer ranges and picks one of
 * them.
 */
package com.priberio.decode.utils;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.util.Range;

import com.priberio.decode.utils.log.SdkLog;

public class CameraUtils {
    private final static String TAG = "CameraUtils";
    private static CameraUtils cameraUtils;
    private static Camera.Size camaerSize;

    private CameraUtils(){

    }

    public static CameraUtils getInstance() {
        if(CameraUtils.cameraUtils == null) {
            CameraUtils.cameraUtils = new CameraUtils();
            return CameraUtils.cameraUtils;

        }else {
            return CameraUtils.cameraUtils;
        }
    }

    @TargetApi(21)
    public Range getCustomRange(Range<Integer>[] ranges) {
        Range chosenRange = null;


        // Every range is logged at error level before any choice is made.
        for(int i =0; i < ranges.length; i++) {
            SdkLog.e(TAG, "range: low:"+ranges[i].getLower()+ " up:"+ranges[i].getUpper());
        }

        // The first range whose upper bound is at most 10 or at least 15 wins. Uppers from 11 to
        // 14 are passed over, so [(8,12),(15,15)] returns (15,15).
        for(int i =0; i < ranges.length; i++) {
             if(ranges[i].getUpper() <= 10) {
                 chosenRange = ranges[i];
                 break;
             }else {
                 if (ranges[i].getUpper() >= 15) {
                     chosenRange = ranges[i];
                     break;
                 }

             }

        }

        // The first matching range is kept. Example: [(5,10),(7,30)] returns (5,10). When none
        // matched, the first range is used; an empty array gives null.
        if(chosenRange == null && ranges.length > 0) {
            chosenRange = ranges[0];
        }

        return chosenRange;
    }

}
