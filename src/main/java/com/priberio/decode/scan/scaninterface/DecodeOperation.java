package com.priberio.decode.scan.scaninterface;

/**
 * 描述： 解码回调
 */
public interface DecodeOperation {

}
