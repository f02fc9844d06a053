/*
 * Receives the code type, state and result from ScanManager.fireScanCodeListeners.
 */
package com.priberio.decode.decode;

public interface ScanCodeListener {
    void onCodeScanned(int codeType, int state, String result);
}
