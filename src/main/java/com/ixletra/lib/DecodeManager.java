/*
 * Packs the preview dimensions and scan mode into the integer arguments of one native decoder call
 * and returns its string result, or null when anything throws. Both public methods are
 * synchronized on the instance, so calls through one DecodeManager reach the native code one at a
 * time.
 */
package com.ixletra.lib;

import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;

public class DecodeManager {

    private final String className = DecodeManager.class.getSimpleName();

    public synchronized String decodeFrame(byte[] imagedata, int previewSizeLen, int scanType) {

        String pointInfoString = null;
        try {
            int isScanIdentity = 0;
            if (scanType == ScanType.authenticIdentification.getValue()) {
                isScanIdentity = 1;
            }
            int isClearDb = 0;
            int isBinaValid = 45;

            // 低16位为预览长度，第20位起为二值化参数
            int val = (short) previewSizeLen & 0xffff;
            // val keeps the low 16 bits of the length as unsigned, because the mask after the
            // short cast turns 40000 back into 40000 instead of a sign-extended negative;
            // isBinaValid then sits from bit 20 up, clear of those 16 bits.
            int alpha = val | (isBinaValid << 20);

            int isManualDecode = 0;

            pointInfoString = stringFromJNI(isScanIdentity, isClearDb,
                    0, Constants.ScanInfo.MAX_SIZE, Constants.ScanInfo.MAX_DOT_SIZE, alpha,
                    isManualDecode, null, imagedata);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pointInfoString;

    }

    public synchronized String decodeFrameWithType(byte[] imagedata,
                                                   int previewSizeLen, int previewSizeWid, int scanType, byte[] configParms) {

        String pointInfoString = null;
        try {
            int isScanIdentity = 0;
            if (scanType == ScanType.authenticIdentification.getValue()) {
                isScanIdentity = 1;
            }
            int isClearDb = 0;

            // 低16位为预览长度，高16位为预览宽度
            int val = (short)previewSizeLen & 0xffff;
            // With length 1920 and width 1080, alpha becomes 0x04380780, which is 70780800: the
            // width fills bits 16 to 31 and the length fills bits 0 to 15.
            int alpha = val | ((previewSizeWid << 16) & ~0xffff);

            int isManualDecode = 0;
            // A non-null config array is forwarded and raises the manual-decode flag to 1; null
            // leaves it at 0.
            if (configParms != null) {
                isManualDecode = 1;
            }

            pointInfoString = stringFromJNI(isScanIdentity, isClearDb,
                    0, Constants.ScanInfo.MAX_SIZE, Constants.ScanInfo.MAX_DOT_SIZE, alpha,
                    isManualDecode, configParms, imagedata);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pointInfoString;
    }

    public native String stringFromJNI(int isScanIdentity, int isClearDb,
                                       int isBinaValid, int len, int width, int alpha,
                                       int isInputCofig, byte[] configParms, byte[] imagedata);

    static {
        System.loadLibrary("testJNI");
    }

}
