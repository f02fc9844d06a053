/*
 * Carries one Camera2 frame for decoding: its size, crop rectangle, plane-0 row and pixel strides,
 * and the copied plane bytes. ImageCaptureListener overwrites one instance on every frame, so a
 * reader sees whatever frame was written last.
 */
package com.priberio.decode.camera.callback.info;

import android.graphics.Rect;

public class Camera2Info {

    private int width;
    private int height;
    private Rect cropRect;
    private int pixelStride;
    /**
     * Bytes from one row start to the next. It can exceed width times pixelStride when rows are
     * padded.
     */
    private int rowStride;
    private byte[] data;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public Rect getCropRect() {
        return cropRect;
    }

    public void setCropRect(Rect cropRect) {
        this.cropRect = cropRect;
    }

    public int getPixelStride() {
        return pixelStride;
    }

    public void setPixelStride(int pixelStride) {
        this.pixelStride = pixelStride;
    }

    public int getRowStride() {
        return rowStride;
    }

    public void setRowStride(int rowStride) {
        this.rowStride = rowStride;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
