/*
 * Pairs a QrResultState with the result text, and both stay null until they are set.
 */
package com.priberio.lzwc.home.model;

/**
 * 二维码鉴定结果
 */
public class QrResultInfo {
    private QrResultState qrResultState;
    private String result;

    public QrResultState getQrResultState() {
        return qrResultState;
    }

    public void setQrResultState(QrResultState qrResultState) {
        this.qrResultState = qrResultState;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
