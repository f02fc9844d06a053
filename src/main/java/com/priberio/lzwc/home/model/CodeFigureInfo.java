/*
 * Mutable pair of int values, gears and percent, each zero until set; no checks limit their range.
 */
package com.priberio.lzwc.home.model;

/**
 * 数字码图片数据
 */
public class CodeFigureInfo {

    private int gears;
    private int percent;

    public int getGears() {
        return gears;
    }

    public void setGears(int gears) {
        this.gears = gears;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
