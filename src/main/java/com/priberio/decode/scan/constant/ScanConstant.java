package com.priberio.decode.scan.constant;

/**
 * 描述： 扫描状态
 */
public class ScanConstant {
    /**
     * 是否正在扫描
     */
    public static boolean enabled = true;
}
