/*
 * Static helpers that cut regions out of a single-plane, row-major byte image (one byte per pixel,
 * rows laid end to end) and return them as new, tightly packed arrays. Each crop walks the chosen
 * rows, copies one run of bytes per row with System.arraycopy, and then moves the source offset on
 * by the row width or stride. centeredRect works out a rectangle to hand to the croppers.
 * cropCenter goes the other way and places a small image inside a larger zero-filled frame. No
 * state is kept between calls.
 */
package com.priberio.decode.decode.image;

import android.graphics.Rect;

public class YUVDealWith {

    private static final String TAG = "YUVDealWith";

    /**
     * Returns the first width*height bytes, which is the Y plane in a frame that stores Y first.
     * The array must hold at least that many bytes, or arraycopy throws.
     */
    public static byte[] copyFirstBytes(byte[] array,int width,int height){
        byte[] newArray = new byte[width*height];
        System.arraycopy(array,0,newArray,0,width*height);
        return newArray;
    }




    /**
     * A null rect returns the input array itself, not a copy. Example: with imageWidth 640 and
     * rect (10,20)-(110,70), copying starts at 20*640+10 = 12810 and takes 50 rows of 100 bytes,
     * moving 640 bytes ahead for each row.
     */
    public static byte[] cropRect(byte[] imageData, int imageWidth, int imageHeight, Rect rect) {
        if (rect == null) return imageData;
        int width = rect.width();
        int height = rect.height();
        byte[] newData = new byte[width * height];
        int start = rect.top * imageWidth + rect.left;
        for (int i = 0; i < height; ++i) {
            System.arraycopy(imageData, start, newData, i * width, width);
            start += imageWidth;
        }
        return newData;
    }

    /**
     * Works like cropRect but steps by stride, for buffers whose rows are padded past the visible
     * width.
     */
    public static byte[] cropRectWithStride(byte[] imageData, int stride, Rect rect) {
        if (rect == null) return imageData;
        int width = rect.width();
        int height = rect.height();
        byte[] newData = new byte[width * height];
        int start = rect.top * stride + rect.left;
        for (int i = 0; i < height; ++i) {
            System.arraycopy(imageData, start, newData, i * width, width);
            start += stride;
        }
        return newData;
    }

    /**
     * Keeps the top-left square whose side is the smaller dimension. Example: 640x480 gives 480
     * rows, each holding the first 480 bytes of a source row.
     */
    public static byte[] cropToSquare(byte[] imageData, int width, int height) {
        byte[] newData;
        int srcStart;
        if (width > height) {
            newData = new byte[height * height];
            srcStart = 0;
            for (int i = 0; i < height; i++) {
                System.arraycopy(imageData, srcStart, newData, i * height, height);
                srcStart += width;
            }
        } else {
            newData = new byte[width * width];
            srcStart = 0;
            for (int i = 0; i < width; i++) {
                System.arraycopy(imageData, srcStart, newData, i * width, width);
                srcStart += width;
            }
        }
        return newData;
    }

    /**
     * Copies the image into the middle of a zero-filled buffer the size of rect. If the image is
     * taller or wider than rect, the input comes back unchanged.
     */
    public static byte[] cropCenter(byte[] imageData, int imageWidth, int imageHeight, Rect rect) {
        if(rect == null){
            return imageData;
        }
        int height = rect.height();
        int width = rect.width();
        if (imageHeight > height || imageWidth > width) {
            return imageData;
        }
        int centerX = (width / 2);
        int centerY = (height / 2);
        int imageCenterY = (imageHeight / 2);
        int startX = centerX - (imageWidth / 2);
        byte[] newData = new byte[width * height];
        // Example: a 100x100 rect and a 60x40 image give start (50-20)*100 + (50-30) = 3020, so
        // the image lands 30 rows down and 20 columns in.
        int start = (centerY - imageCenterY) * width + startX;
        int srcStart = 0;
        for (int i = 0; i < imageHeight; ++i) {
            System.arraycopy(imageData, srcStart, newData, start, imageWidth);
            srcStart += imageWidth;
            start += width;
        }
        return newData;
    }

    /**
     * If the requested size does not fit in the image, this returns a rectangle at the origin.
     * Otherwise it centres the rectangle: for example, a 640x480 image and a 200x100 size give
     * (220,190)-(420,290).
     */
    public static Rect centeredRect(int imageWidth, int imageHeight, int width, int height) {
        if (imageHeight < height || imageWidth < width) {
            return new Rect(0, 0, width, height);
        }

        int centerX = (imageWidth / 2);
        int centerY = (imageHeight / 2);
        int w = (width / 2);
        int h = (height / 2);
        int startX = centerX - w;
        int startY = centerY - h;
        int endX = startX + width;
        int endY = startY + height;
        return new Rect(startX, startY, endX, endY);
    }


    /**
     * The start offset scales left by pixelStride, and rows sit stride bytes apart. Example:
     * stride 1280, pixelStride 2 and rect (10,4)-(60,8) start at 4*1280+20 = 5140 and copy 4 rows
     * of 50 bytes.
     */
    public static byte[] copyRectRegion(Rect rect, int stride,  int pixelStride,   byte[] src) {
        int width = rect.width();
        int height = rect.height();
        int top = rect.top;
        int left = rect.left;
        byte[] dst = new byte[width * height];
        int start = top * stride + pixelStride * left;
        for (int i = 0; i < height; i++) {
            System.arraycopy(src, start, dst, i * width, width);
            start += stride;
        }
        return dst;
    }
}
