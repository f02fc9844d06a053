/*
 * Mutable holder for one traceability scan outcome: the result string, its ScanType, a
 * QccResultState, and CodeFigureInfo and TestInfo objects. Every field is null until its setter
 * runs, and each setter stores the given reference without copying, so the holder and its callers
 * share the same attached objects. No setter checks its argument or relates one field to another.
 */
package com.priberio.lzwc.home.model;

import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.scan.result.test.TestInfo;

/**
 * 二维码追溯扫描结果
 */
public class QccResultInfo {

    private String result;
    //扫描类型
    private ScanType scanType;
    private QccResultState qccResultState;

    private CodeFigureInfo codeFigureInfo;

    private TestInfo testInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    public QccResultState getQccResultState() {
        return qccResultState;
    }

    public void setQccResultState(QccResultState qccResultState) {
        this.qccResultState = qccResultState;
    }

    public CodeFigureInfo getCodeFigureInfo() {
        return codeFigureInfo;
    }

    public void setCodeFigureInfo(CodeFigureInfo codeFigureInfo) {
        this.codeFigureInfo = codeFigureInfo;
    }

    public TestInfo getTestInfo() {
        return testInfo;
    }

    public void setTestInfo(TestInfo testInfo) {
        this.testInfo = testInfo;
    }
}
