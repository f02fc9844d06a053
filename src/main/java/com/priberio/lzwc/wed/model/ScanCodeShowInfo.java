/*
 * Plain holder of a ScanType, an ip string and a code value with getters and setters; nothing is
 * set on construction, so each reads null until assigned.
 */
package com.priberio.lzwc.wed.model;

import com.priberio.decode.code.model.ScanType;

public class ScanCodeShowInfo {
    private ScanType scanType;
    private String ip;
    private String codeValue;

    public ScanType getScanType() {
        return scanType;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public void setCodeValue(String codeValue) {
        this.codeValue = codeValue;
    }
}
