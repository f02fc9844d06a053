/*
 * Bundles one QCC scan outcome: a QccResultState, a result string, the ScanType, a CodeFigureInfo
 * and a TestInfo. The class has only plain getters and setters with no checks, so each field stays
 * null until it is set.
 */
package com.priberio.lzwc.entities;

import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.scan.result.test.TestInfo;

public class QccResultInfo {
    private CodeFigureInfo codeFigureInfo;
    /**
     * Holds one of the QccResultState constants. Nothing in this class ties that state to which of
     * the other fields are filled.
     */
    private QccResultState qccResultState;
    private String result;
    private ScanType scanType;
    private TestInfo testInfo;

    public CodeFigureInfo getCodeFigureInfo() {
        return codeFigureInfo;
    }

    public QccResultState getQccResultState() {
        return qccResultState;
    }

    public String getResult() {
        return result;
    }

    public ScanType getScanType() {
        return scanType;
    }

    public TestInfo getTestInfo() {
        return testInfo;
    }

    public void setCodeFigureInfo(CodeFigureInfo codeFigureInfo) {
        this.codeFigureInfo = codeFigureInfo;
    }

    public void setQccResultState(QccResultState qccResultState) {
        this.qccResultState = qccResultState;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public void setScanType(ScanType scanType) {
        this.scanType = scanType;
    }

    public void setTestInfo(TestInfo testInfo) {
        this.testInfo = testInfo;
    }
}
