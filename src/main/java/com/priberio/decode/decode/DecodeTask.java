/*
 * A Runnable that decodes one frame with its manager and passes the text to handleResult.
 */
package com.priberio.decode.decode;

import com.priberio.decode.utils.log.SdkLog;

class DecodeTask implements Runnable {

    ByteDecodeManager manager;
    byte[] data;
    int offset;
    @Override
    public void run() {
        String result = manager.decodeBytes(data, offset);
        SdkLog.e(ByteDecodeManager.TAG, "result:" + result);
        manager.handleResult(result);
    }

}
