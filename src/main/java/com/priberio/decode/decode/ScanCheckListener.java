/*
 * Receives the secret key passed to ScanManager.fireScanCheckListeners.
 */
package com.priberio.decode.decode;

public interface ScanCheckListener {
    void onScanCheck(String secretKey);
}
