/*
 * Holds two integers, gears and percent, through plain getters and setters; both stay zero until
 * set.
 */
package com.priberio.lzwc.entities;

public class CodeFigureInfo {
    private int gears;
    private int percent;

    public int getGears() {
        return gears;
    }

    public int getPercent() {
        return percent;
    }

    public void setGears(int gears) {
        this.gears = gears;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
