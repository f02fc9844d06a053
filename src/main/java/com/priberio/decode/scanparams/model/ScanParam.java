/*
 * Mutable, serializable holder for four integer scan settings, each with a plain getter and
 * setter. No value is checked against a range or against the others, so any int is stored as
 * given, and a field reads 0 until its setter runs.
 */
package com.priberio.decode.scanparams.model;

import java.io.Serializable;

public class ScanParam implements Serializable {
    private int dotSize;
    private int maxDistance;
    private int picQuality;
    private int warnDistance;

    public int getDotSize() {
        return this.dotSize;
    }

    public void setDotSize(int dotSize) {
        this.dotSize = dotSize;
    }

    public int getMaxDistance() {
        return this.maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public int getPicQuality() {
        return this.picQuality;
    }

    public void setPicQuality(int picQuality) {
        this.picQuality = picQuality;
    }

    public int getWarnDistance() {
        return this.warnDistance;
    }

    public void setWarnDistance(int warnDistance) {
        this.warnDistance = warnDistance;
    }
}
