/*
 * Contract for applying scan limit and camera settings from a ScanInfo.
 */
package com.priberio.decode.scan.addition;

import com.priberio.decode.scan.model.ScanInfo;

/**
 * 设置扫描参数
 */
public interface ScanManage {

    void setScanInfo(ScanInfo scanInfo);

}
