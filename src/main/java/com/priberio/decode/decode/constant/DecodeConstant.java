/*
 * Holds process-wide decode settings as public mutable statics: whether decoding saves files, and
 * the active decode mode, which starts as trace and which any caller can reassign.
 */
package com.priberio.decode.decode.constant;

import com.priberio.decode.annotation.NotProguard;

@NotProguard
public class DecodeConstant {

    /**
     * 解码是否保存文件, true=解码保存文件，false=解码不保存文件
     */
    public static boolean ISSAVEFILE = false;

    /**
     * 解码模式,  0=追溯模式  1=防伪模式  2=二维码模式
     */
    public static final int DECODE_MODE_TRACE = 0;
    public static final int DECODE_MODE_ANTI_COUNTERFEITING = 1;
    public static final int DECODE_MODE_QR = 2;

    /**
     * 解码模式,  0=追溯模式  1=防伪模式  2=二维码模式
     */
    public static int decodeMode = DECODE_MODE_TRACE;

}
