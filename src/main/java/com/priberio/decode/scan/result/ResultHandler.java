/*
 * Delivers ScanResult messages on the main thread and routes each to one OnScanListener callback.
 * handleMessage also keeps a rough per-second message count and writes it into codeInfo.codeCount
 * when a one-second window closes.
 */
package com.priberio.decode.scan.result;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.scan.listener.OnScanListener;

public class ResultHandler extends Handler {
    private OnScanListener listener;

    private static final String TAG = "ResultHandler";

    /**
     * Start of the current counting window; handleMessage resets it together with messageCount.
     */
    long lastResetTime = System.currentTimeMillis();
    /**
     * 扫描消息
     */
    int messageCount = 0;

    public ResultHandler(OnScanListener listener) {
        super(Looper.getMainLooper());
        this.listener = listener;
    }

    public void setListener(OnScanListener listener) {
        this.listener = listener;
    }

    @Override
    public void handleMessage(Message msg) {

        ScanResult result = (ScanResult) msg.obj;
        long currentTimeMillis = System.currentTimeMillis();
        // Integer division closes the window once 1000 ms have passed: 999 ms gives 0 and just
        // counts, 1500 ms gives 1 and stamps the count. This runs before the null checks, so a
        // message without a listener still moves the counters.
        if ((currentTimeMillis - lastResetTime) / 1000L >= 1) {
            lastResetTime = System.currentTimeMillis();
            if (result != null && result.codeInfo != null) {
                result.codeInfo.codeCount = messageCount;
            }
            messageCount = 0;
        } else {
            messageCount++;
        }
        if (null == listener || null == result) {
            return;
        }
        String code = result.result;
        int scanType = result.scanType;
        int state = result.state;
        // A null result string goes to onError whatever the type or state.
        if (code == null) {
            listener.onError(result);
        } else if (scanType == DecodeConstant.DECODE_MODE_QR) {//二维码
            if (OnScanListener.QRCODE_SUCCESS == state) {
                listener.onScanQr(result);
            } else {
                listener.onError(result);
            }
        } else {
            //复制扫描
            if (OnScanListener.QCCODE_SUCCESS == state) {
                listener.onScanPriberio(result);
            } else if (OnScanListener.QCCODE_LOADED == state) {
                listener.onError(result);
            } else {
                listener.onError(result);
            }
        }
    }

    /**
     * 清除监听对象
     */
    public void clearListener() {
        listener = null;
    }
}
