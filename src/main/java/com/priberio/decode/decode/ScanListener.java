/*
 * Receives the state code and result sent by ScanManager.fireListeners.
 */
package com.priberio.decode.decode;

public interface ScanListener {
    void onScanState(int state, String result);
}
