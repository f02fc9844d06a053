/*
 * Runs one whole-frame decode through ImageDecode1.decodeWithEngine on the bytes and rect set in
 * its fields. A non-null result is reported once, under the ImageDecode1 class lock, and only
 * while resultEnabled is set; reporting clears resultEnabled and running.
 */
package com.priberio.decode.decode;

import android.graphics.Rect;

class EngineDecodeRunnable implements Runnable {

    byte[] bytes;
    Rect rect;
    ImageDecode1 decoder;

    @Override
    public void run() {
        String resultStr = decoder.decodeWithEngine(bytes, rect.width(), rect.height(), rect.width(), rect.height());
        if (resultStr != null) {
            synchronized (ImageDecode1.class) {
                if (resultStr != null && decoder.resultEnabled) {
                    decoder.running = false;
                    decoder.resultEnabled = false;
                    decoder.notifyResult(resultStr, 1, ImageDecode1.scanType.getValue());
                }
            }
        }
    }
}
