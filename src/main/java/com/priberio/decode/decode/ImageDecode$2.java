package com.priberio.decode.decode;

import android.graphics.Rect;

import com.priberio.decode.utils.log.SdkLog;

/**
 * Decodes a cropped frame through DecodeEntry, using the rect size as both the frame size and the
 * crop size.
 */
class ImageDecode$2 implements Runnable {
    Rect rect;
    byte[] data;

    ImageDecode decoder;

    @Override
    public void run() {
        String decode = decoder.decodeBytes(data, rect.width(), rect.height(), rect.width(), rect.height());
        if (decode != null) {
            // 确保一次只解码出来一个
            synchronized (ImageDecode.class) {
                // 防止不同线程重复进入同步代码块
                if (decode != null && decoder.decodeAllowed) {
                    decoder.canScan = false;
                    decoder.decodeAllowed = false;
                    SdkLog.w(ImageDecode.TAG, "qrcode ok ok ok ok ok:" + decode);
                    decoder.postResultCode(decode, 1, ImageDecode.defaultDecodeMode);
                }
            }
        }
    }
}
