/*
 * Serializable bean of diagnostic values for one decode, attached to ScanResult.testInfo. It only
 * stores what setters give it: some metrics are strings, others ints or a long, with no conversion
 * or validation between them. Int and long fields start at 0 and string fields at null, so an
 * unset metric reads as 0 or null.
 */
package com.priberio.decode.scan.result.test;

import java.io.Serializable;

/**
 * With no explicit serialVersionUID, Java computes one from the class shape. Adding, removing or
 * retyping fields therefore makes earlier serialized copies unreadable.
 */
public class TestInfo implements Serializable {
    private String libPicQuality;
    private String decodeState;
    private String codeValue;
    private String spacingint;
    private String minDrawingQuality;
    private int maxSize;
    private int minSize;
    private int picQuality;
    /**
     * 码尺寸比例
     */
    private int sizeRate;

    public int getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(int maxSize) {
        this.maxSize = maxSize;
    }

    public int getMinSize() {
        return minSize;
    }

    public void setMinSize(int minSize) {
        this.minSize = minSize;
    }

    public int getPicQuality() {
        return picQuality;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    public String getSpacingint() {
        return spacingint;
    }

    public void setSpacingint(String spacingint) {
        this.spacingint = spacingint;
    }

    public String getDecodeState() {
        return decodeState;
    }

    public void setDecodeState(String decodeState) {
        this.decodeState = decodeState;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public String getLibPicQuality() {
        return libPicQuality;
    }

    public void setLibPicQuality(String libPicQuality) {
        this.libPicQuality = libPicQuality;
    }

    public long getDecodeTeim() {
        return decodeTeim;
    }

    public void setDecodeTeim(long decodeTeim) {
        this.decodeTeim = decodeTeim;
    }

    /**
     * decodeTeim is declared after its accessors; field order does not matter in Java. Being
     * private, it is written only through setDecodeTeim.
     */
    private long decodeTeim;

    private String maxDotSpacing;

    private String minDotSpacing;
    /**
     * The dot metrics are strings, unlike the int size fields above, so they keep whatever text
     * format the setter receives.
     */
    private String maxDotSize;
    /**
     * 点的大小
     */
    private String dotSize;

    public String getMaxDotSpacing() {
        return maxDotSpacing;
    }

    public void setMaxDotSpacing(String maxDotSpacing) {
        this.maxDotSpacing = maxDotSpacing;
    }


    public String getMinDotSpacing() {
        return minDotSpacing;
    }

    public void setMinDotSpacing(String minDotSpacing) {
        this.minDotSpacing = minDotSpacing;
    }

    public String getMinDrawingQuality() {
        return minDrawingQuality;
    }

    public void setMinDrawingQuality(String minDrawingQuality) {
        this.minDrawingQuality = minDrawingQuality;
    }

    public String getMaxDotSize() {
        return maxDotSize;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }


    public String getDotSize() {
        return dotSize;
    }

    public void setDotSize(String dotSize) {
        this.dotSize = dotSize;
    }




    /**
     * sizeRate holds whatever integer the setter is given; no scale or range is applied here.
     */
    public int getSizeRate() {
        return sizeRate;
    }

    public void setSizeRate(int sizeRate) {
        this.sizeRate = sizeRate;
    }
}
