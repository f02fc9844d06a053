/*
 * Read-only record of one code-area result: a status value, the image size, the code area's centre
 * point and a two-dimensional array of assist dot coordinates, all fixed by the constructor with
 * no setters.
 */
package com.priberio.lzwc.home.model;

public class ScanHelperCodeAreaBean {
    private int codeStatusValue;
    private int imageWidth;
    private int imageHeight;
    private int codeAreaCenterX;
    private int codeAreaCenterY;
    /**
     * Stored and returned as the same array reference, so changes to its contents by any holder
     * are seen by all others; the constructor checks none of its arguments.
     */
    private int[][] assistDots;

    /**
     * @param codeStatusValue 码状态
     * @param imageWidth 图片宽
     * @param imageHeight 图片高
     * @param codeAreaCenterX 码中心区域x坐标
     * @param codeAreaCenterY 码中心区域Y坐标
     * @param assistDots 辅助点坐标集合
     */
    public ScanHelperCodeAreaBean(int codeStatusValue, int imageWidth, int imageHeight, int codeAreaCenterX, int codeAreaCenterY, int[][] assistDots) {
        this.codeStatusValue = codeStatusValue;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.codeAreaCenterX = codeAreaCenterX;
        this.codeAreaCenterY = codeAreaCenterY;
        this.assistDots = assistDots;
    }

    public int getCodeStatusValue() {
        return codeStatusValue;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public int getCodeAreaCenterX() {
        return codeAreaCenterX;
    }

    public int getCodeAreaCenterY() {
        return codeAreaCenterY;
    }

    public int[][] getAssistDots() {
        return assistDots;
    }
}
