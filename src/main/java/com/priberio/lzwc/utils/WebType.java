package com.priberio.lzwc.utils;

/**
 * Constant names are used as they stand, so renaming one changes any value derived from its name.
 */
public enum WebType {
    help,           //帮助手册
    clause,         //使用条款
    compatibility,  //兼容列表
    call_me,        //联系我们
    serviceAgreement,   //服务协议
    privacyAgreement,   //隐私协议
    officialWebsite,     //官方网站
    applicationManual, //应用使用手册
    bluetoothManual //蓝牙连接手册

}
