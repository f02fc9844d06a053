package com.priberio.decode.camera.model;

import android.hardware.Camera;

/**
 * A Camera1 preview size, as compared by area in CameraOneSizeCompareSizes.
 */
public class CameraOneSizeInfo {

    /**
     * Holds the given size without copying it, and the getter returns that same object.
     */
    private Camera.Size size;

    public CameraOneSizeInfo(Camera.Size size) {
        this.size = size;
    }

    public Camera.Size getSize() {
        return size;
    }
}
