/*
 * Mutable holder for the scanning-frame rectangle and the preview size. Both are stored and
 * returned by reference, so every caller holding the same Rect or Point sees changes made by the
 * others.
 */
package com.priberio.decode.decode.info;

import android.graphics.Point;
import android.graphics.Rect;

public class ScreenInfo {
    private Rect ScanningFrameInfo;
    private Point previewSize;

    public Rect getScanningFrameInfo() {
        return ScanningFrameInfo;
    }

    public void setScanningFrameInfo(Rect scanningFrameInfo) {
        ScanningFrameInfo = scanningFrameInfo;
    }

    public Point getPreviewSize() {
        return previewSize;
    }

    public void setPreviewSize(Point previewSize) {
        this.previewSize = previewSize;
    }
}
