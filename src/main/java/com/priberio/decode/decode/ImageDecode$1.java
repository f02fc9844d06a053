package com.priberio.decode.decode;

import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.utils.log.SdkLog;

/**
 * Decodes one frame with DecodeManager and passes the first result to handleScanCode.
 */
class ImageDecode$1 implements Runnable {
    byte data[];

    int scanType;
    int height;

    ImageDecode decoder;

    @Override
    public void run() {
        if (!decoder.scanEnabled) {
            return;
        }

        SdkLog.e(ImageDecode.TAG, "data length:" + data.length + " pHeight:" + height);

        String decode = decoder.decodeManager.decodeFrame(data, height, scanType);

        SdkLog.e(ImageDecode.TAG, "decode:" + decode);

        if (decode != null) {
            // 确保一次只解码出来一个
            synchronized (ImageDecode.class) {
                // 防止不同线程重复进入同步代码块
                if (decode != null && decoder.decodeAllowed) {
                    decoder.canScan = false;
                    decoder.decodeAllowed = false;
                    SdkLog.i(ImageDecode.TAG, "qrcode ok ok ok ok ok:" + decode);
                    decoder.handleScanCode(decode, scanType);
                }
            }
        } else {
            // Frames with no result only post state 1 when logging is enabled.
            if (SDKConfig.isShowLog) {
                decoder.postResultCode(null, 1, scanType);
            }
        }
    }
}
