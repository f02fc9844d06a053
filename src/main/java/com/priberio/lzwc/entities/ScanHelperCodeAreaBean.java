/*
 * Holds code-area data for one image: a status value, the image width and height, the center of
 * the code area and a two-dimensional array of assist dots. All values come in through the
 * constructor and are exposed only through getters.
 */
package com.priberio.lzwc.entities;

public class ScanHelperCodeAreaBean {
    private int codeStatusValue;
    private int imageWidth;
    private int imageHeight;
    private int codeAreaCenterX;
    private int codeAreaCenterY;
    private int[][] assistDots;

    public ScanHelperCodeAreaBean(int codeStatusValue, int imageWidth, int imageHeight, int codeAreaCenterX, int codeAreaCenterY, int[][] assistDots) {
        this.codeStatusValue = codeStatusValue;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.codeAreaCenterX = codeAreaCenterX;
        this.codeAreaCenterY = codeAreaCenterY;
        // The assistDots array is stored by reference, not copied, so later changes to it by the
        // caller, or through getAssistDots, show up in this object.
        this.assistDots = assistDots;
    }

    public int[][] getAssistDots() {
        return assistDots;
    }

    public int getCodeAreaCenterX() {
        return codeAreaCenterX;
    }

    public int getCodeAreaCenterY() {
        return codeAreaCenterY;
    }

    public int getCodeStatusValue() {
        return codeStatusValue;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getImageWidth() {
        return imageWidth;
    }
}
