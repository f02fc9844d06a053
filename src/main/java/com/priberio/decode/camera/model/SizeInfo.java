package com.priberio.decode.camera.model;

import android.util.Size;

/**
 * A Camera2 output size, as compared by area in Camera2CompareSizeInfoSizesByArea.
 */
public class SizeInfo {

    /**
     * Holds the given size without copying it, and the getter returns that same object.
     */
    private Size size;

    public SizeInfo(Size size) {
        this.size = size;
    }

    public Size getSize() {
        return size;
    }
}
