package com.priberio.decode.decode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.priberio.decode.utils.log.SdkLog;

/**
 * Decodes a bitmap with the shared MultiFormatReader. The reader is reset in finally so that its
 * state does not carry over to the next frame.
 */
class ImageDecode$3 implements Runnable {
    BinaryBitmap bitmap;
    int scanType;

    ImageDecode decoder;

    @Override
    public void run() {
        String decode = null;
        try {
            decode = decoder.reader.a(bitmap).a();

            SdkLog.e(ImageDecode.TAG, "qrcode:" + decode);

            if (decode != null) {
                // 确保一次只解码出来一个
                synchronized (ImageDecode.class) {
                    // 防止不同线程重复进入同步代码块
                    if (decode != null && decoder.decodeAllowed) {
                        decoder.canScan = false;
                        decoder.decodeAllowed = false;
                        SdkLog.w(ImageDecode.TAG, "qrcode:" + decode + "--decodeMode:" + ImageDecode.defaultDecodeMode + " --");
                        decoder.postResultCode(decode, 1, scanType);
                    }
                }
            }

        } catch (NotFoundException e) {
            e.printStackTrace();
        } finally {
            decoder.reader.reset();
        }
    }
}
