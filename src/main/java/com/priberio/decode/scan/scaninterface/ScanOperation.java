package com.priberio.decode.scan.scaninterface;

/**
 * 描述： 扫描操作
 */
public interface ScanOperation {

}
