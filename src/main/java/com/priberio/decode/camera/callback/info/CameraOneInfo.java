/*
 * Holds one Camera1 preview frame, its width, height and raw bytes, for the decoder.
 * CameraOnePreviewCallback refills a single instance per frame, and setData stores the given array
 * reference rather than a copy.
 */
package com.priberio.decode.camera.callback.info;

public class CameraOneInfo {

    private int width;
    private int height;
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

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

}
