/*
 * Pairs each code kind with a fixed int value, 0 or 1.
 */
package com.priberio.decode.ui;

public enum CodeType {
    PRIBERIO_CODE(0),
    QR_CODE(1);

    public int value;

    CodeType(int value) {
        this.value = value;
    }
}
