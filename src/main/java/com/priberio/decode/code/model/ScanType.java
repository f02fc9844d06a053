package com.priberio.decode.code.model;

/**
 * 扫码类型; the value is the scan mode number that setScanMode takes (0, 1, 2).
 */
public enum ScanType {
    tracing(0),                 // 追溯码
    authenticIdentification(1), // 鉴伪码
    qr(2);                      // 二维码

    /**
     * The mode number comes from getValue, not ordinal(). They agree today, but reordering the
     * constants would change only ordinal().
     */
    private final int value;

    ScanType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
