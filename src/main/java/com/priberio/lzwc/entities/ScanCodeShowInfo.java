/*
 * Carries a scanned code value, an ip string and the code's ScanType through plain getters and
 * setters. Every field is null until it is set.
 */
package com.priberio.lzwc.entities;

import com.priberio.decode.code.model.ScanType;

public class ScanCodeShowInfo {
    private String codeValue;
    private String ip;
    private ScanType scanType;

    public String getCodeValue() {
        return codeValue;
    }

    public String getIp() {
        return ip;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }
}
