/*
 * Outcome codes for a traceability scan; constants after error_net carry no description, and
 * ordinals follow declaration order, so inserting one shifts those after it.
 */
package com.priberio.lzwc.home.model;

/**
 * 二维码追溯扫描结果状态
 */
public enum QccResultState {
    /**扫描结果正确*/
    ok,
    /**扫描结果但查询错误*/
    ok_scan_resulted,
    /**无扫描结果*/
    no_scan_resulted,
    /**数字码鉴定错误*/
    error_s_a,
    /**二维码鉴定错误*/
    error_a_s,
    /**二维码鉴定没网错误*/
    error_net,
    error_key,
    error_location,
    error_scan_server,
    error_exception,
    copy_code,
    test_info,
    request_er
}
