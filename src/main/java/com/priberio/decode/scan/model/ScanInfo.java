/*
 * Plain bean of scan tuning values, stored as strings with no parsing or range check: distances,
 * dot size, picture quality and camera type. Every field is null until its setter runs, so callers
 * needing numbers must convert the text and handle null or non-numeric values.
 */
package com.priberio.decode.scan.model;

/**
 * 描述： 扫描相关
 */
public class ScanInfo {

    /**
     * 最大距离
     */
    private String maxDistance;

    /**
     * 最小距离
     */
    private String minDistance;



    /**
     * 最大点大小
     */
    private String maxDotSize;
    /**
     * 截取图片质量(0,100)
     */
    private String picQuality;

    /**
     * 设备类型 0表示定焦 1表示自动变焦
     */
    private String cameraType;

    public String getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(String maxDistance) {
        this.maxDistance = maxDistance;
    }

    public String getMinDistance() {
        return minDistance;
    }

    public void setMinDistance(String minDistance) {
        this.minDistance = minDistance;
    }



    /**
     * Accessors are interleaved out of field order; each only returns or replaces the stored
     * string.
     */
    public String getPicQuality() {
        return picQuality;
    }

    public String getMaxDotSize() {
        return maxDotSize;
    }

    public void setMaxDotSize(String maxDotSize) {
        this.maxDotSize = maxDotSize;
    }

    public void setPicQuality(String picQuality) {
        this.picQuality = picQuality;
    }

    public String getCameraType() {
        return cameraType;
    }

    public void setCameraType(String cameraType) {
        this.cameraType = cameraType;
    }
}
