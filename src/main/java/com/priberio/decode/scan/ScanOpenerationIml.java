/*
 * Thin adapter that turns decode commands into calls on the ImageDecode1 taken from getInstance
 * when the object is built. Each mode setter first writes the static DecodeConstant.decodeMode and
 * then passes that same value to the decoder. Pause, reset and stop map to pauseScan, resumeScan
 * and release.
 */
package com.priberio.decode.scan;

import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.decode.info.ScreenInfo;
import com.priberio.decode.scan.scaninterface.DecodeOperation;
import com.priberio.decode.scan.scaninterface.ScanOperation;

public class ScanOpenerationIml implements DecodeOperation, ScanOperation {

    private final String className = ScanOpenerationIml.class.getSimpleName();

    // 解码的具体业务
    ImageDecode1 imageDecoder = ImageDecode1.getInstance();


    /*******************************************动态解码参数设置*******************************************/
    /**
     * 设置扫码模式 2
     */
    public void setDecodeModeTwo() {
        // The static field is written before the decoder call, so other readers of
        // DecodeConstant.decodeMode see the mode just applied.
        DecodeConstant.decodeMode = DecodeConstant.DECODE_MODE_QR;
        imageDecoder.setScanMode(DecodeConstant.decodeMode);
    }

    public void setDecodeModeZero() {
        DecodeConstant.decodeMode = DecodeConstant.DECODE_MODE_TRACE;
        imageDecoder.setScanMode(DecodeConstant.decodeMode);
    }

    public void setDecodeModeOne() {
        DecodeConstant.decodeMode = DecodeConstant.DECODE_MODE_ANTI_COUNTERFEITING;
        imageDecoder.setScanMode(DecodeConstant.decodeMode);
    }



    /**
     * 设置新的扫描功能是否开启，当前不做处理
     *
     * @param isOn
     */
    public void setNewScanFunction(boolean isOn) {

    }

    /**
     * 暂停解码工作
     */
    public void pauseDecoding() {

        imageDecoder.pauseScan();
    }

    /**
     * 停止解码工作
     */
    public void stopDecoding() {
        imageDecoder.release();
    }

    /**
     * 重置解码工作
     */
    public void resetDecoding() {

        imageDecoder.resumeScan();
    }

    // ***************************************界面参数设置*******************************************

    /**
     * 设置预览界面信息
     */
    public void setScreenInfo(ScreenInfo sScreenInfo) {

        imageDecoder.updatePreviewInfo(sScreenInfo);
    }

    /**
     * 设置是否强制携带位置信息
     */
    public void setLocationForced(boolean isForced) {

        imageDecoder.setNeedLocation(isForced);

    }
}
