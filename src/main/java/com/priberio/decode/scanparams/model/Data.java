/*
 * Serializable wrapper around a single ScanParam, which stays null until setScanParam is called.
 */
package com.priberio.decode.scanparams.model;

import java.io.Serializable;

public class Data implements Serializable {
    private ScanParam scanParam;

    public ScanParam getScanParam() {
        return this.scanParam;
    }

    public void setScanParam(ScanParam scanParam) {
        this.scanParam = scanParam;
    }
}
