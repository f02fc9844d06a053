/*
 * Two-value outcome for decrypting a QR code: ok or error.
 */
package com.priberio.lzwc.home.model;

/**
 * 二维码鉴定-解密二维码结果状态
 */
public enum QrResultState {
    ok,
    error,
}
