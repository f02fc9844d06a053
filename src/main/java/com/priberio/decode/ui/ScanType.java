/*
 * Pairs each scan mode with a fixed int value, 0 or 1.
 */
package com.priberio.decode.ui;

public enum ScanType {
    SCAN_CODE(0),
    CHECK_CODE(1);

    public int value;

    ScanType(int value) {
        this.value = value;
    }
}
