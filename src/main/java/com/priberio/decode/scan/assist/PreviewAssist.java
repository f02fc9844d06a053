/*
 * Measures where the scanning-frame view sits relative to the camera preview TextureView and packs
 * that rectangle, with the preview's measured size, into a ScreenInfo. Both helpers read measured
 * sizes, so buildScreenInfo should run after layout, or widths and heights come back as zero.
 */
package com.priberio.decode.scan.assist;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.TextureView;
import android.view.View;

import com.priberio.decode.decode.info.ScreenInfo;

/**
 * 图片计算绘制类
 */
public class PreviewAssist {

    private Rect calculateScanningFrame(View scanningFrameContainer, TextureView mTextureView) {
        int[] location = new int[2];
        scanningFrameContainer.getLocationOnScreen(location);
        int left = location[0];
        int top = location[1];
        // The same array is reused. The frame's screen position minus the preview's gives the
        // offset: a frame at (100, 400) over a preview at (0, 200) gives left 100, top 200.
        mTextureView.getLocationOnScreen(location);
        left -= location[0];
        top -= location[1];
        int width = scanningFrameContainer.getMeasuredWidth();
        int height = scanningFrameContainer.getMeasuredHeight();
        return new Rect(left, top, left + width, top + height);
    }

    private Point calculatePreviewSize(TextureView mTextureView) {

        int width = mTextureView.getMeasuredWidth();
        int height = mTextureView.getMeasuredHeight();

        return new Point(width, height);
    }

    public ScreenInfo buildScreenInfo(final View scanningFrameContainer, final TextureView mTextureView) {
        Rect scanningFrame = calculateScanningFrame(scanningFrameContainer, mTextureView);
        Point previewSize = calculatePreviewSize(mTextureView);
        ScreenInfo screenInfo = new ScreenInfo();
        screenInfo.setPreviewSize(previewSize);
        screenInfo.setScanningFrameInfo(scanningFrame);
        return screenInfo;
    }


}
