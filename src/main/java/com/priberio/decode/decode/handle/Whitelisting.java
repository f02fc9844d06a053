/*
 * Recognises a fixed set of vid and cid pairs and routes each one by cid back into the
 * DecodeResultDispose it holds, which then uploads or resumes scanning. Authentication skips its
 * quality and dot-spacing checks for these codes. Cid 73 is also recorded in CodeParamsUtils
 * statistics and judged by its decode state, while the others are uploaded as normal at once.
 */
package com.priberio.decode.decode.handle;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.CodeParamsUtils;

public class Whitelisting {
    private DecodeResultDispose decodeResultDispose;

    public Whitelisting(DecodeResultDispose decodeResultDispose) {
        this.decodeResultDispose = decodeResultDispose;
    }

    /**
     * Four pairs are accepted, vid then cid: 1/73, 3/107, 1/75 and 10/1. Null ids never match
     * because the literals are on the left.
     */
    public boolean isWhitelisted(Code code) {
        String codeType = code.getVid();
        String cid = code.getCid();
        return ("1".equals(codeType) && "73".equals(cid)) ||
                ("3".equals(codeType) && "107".equals(cid)) ||
                ("1".equals(codeType) && "75".equals(cid)) ||
                ("10".equals(codeType) && "1".equals(cid));
    }

    public void dispatchByCid(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoMark) {
        String cidValue = codeDrawingInfoMark.getCode().getCid();
        // Called after isWhitelisted, so the cid is one of the four listed values; this switches
        // on cid alone.
        switch (cidValue) {
            case "73":
                countAndDispatch(crudeCode, codeDrawingInfoMark);
                break;
            case "107":
                forwardToAuthenticAlt(crudeCode, codeDrawingInfoMark);
                break;
            case "75":
            case "1":
                forwardToAuthentic(crudeCode, codeDrawingInfoMark);
                break;
        }
    }

    private void forwardToAuthentic(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoMark) {
        decodeResultDispose.uploadScanInfo(crudeCode, codeDrawingInfoMark, ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    /**
     * Makes the same upload as forwardToAuthentic.
     */
    private void forwardToAuthenticAlt(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoMark) {
        decodeResultDispose.uploadScanInfo(crudeCode, codeDrawingInfoMark, ScanType.authenticIdentification, ScanCodeState.NORMAL);
    }

    private void countAndDispatch(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoMark) {
        String antiFakeType = codeDrawingInfoMark.getAntiFakeType();
        // 拿到「码信息」对象的引用
        Code code = codeDrawingInfoMark.getCode();
        // Records the decode state, spacing, quality, phone details and camera API (2 when Camera2
        // is in use, else 1) before any decision, so every cid-73 scan is counted whatever its
        // outcome.
        CodeParamsUtils.getInstance().countCodeInfo(code.getVid(), code.getCid(),
                codeDrawingInfoMark.getDecodeState(), codeDrawingInfoMark.getDotSpacing(),
                codeDrawingInfoMark.getCodeDrawingQuality(), Constants.PhoneInfo.brand, Constants.PhoneInfo.osVersion,
                Constants.PhoneInfo.model, CameraConfiguration.isUseCamera2 ? 2 : 1);
        // Trace-typed codes are uploaded as DISCERN_SEARECH_ERROR, which the response handler
        // reports as a scan-mode error along with the server URL.
        if (AntiFakeType.SCAN.value.equals(antiFakeType) && !antiFakeType.isEmpty()) {
            // 扫到溯源码
            decodeResultDispose.uploadScanInfo(crudeCode, codeDrawingInfoMark,ScanType.authenticIdentification, ScanCodeState.DISCERN_SEARECH_ERROR);
        } else {
            DecodeState decodeState = DecodeState.getDecodeState(codeDrawingInfoMark.getDecodeState());
            switch (decodeState) {
                case SUCCESS_0:// 正常
                case SUCCESS_6:
                    // Unlike the non-whitelisted path, the state is not normalised, so a SUCCESS_6
                    // code is uploaded with its own state value and with no dot-spacing check.
                    decodeResultDispose.uploadScanInfo(crudeCode, codeDrawingInfoMark, ScanType.authenticIdentification, ScanCodeState.NORMAL);
                    break;
                case TOOBIG:// 太大
                case CODECOPY:// 复制码
                case MODELERROR_01:
                case MODELERROR_02:
                case FAIL:// 解码失败
                    // Each non-success state just resumes scanning; no copy report is made here.
                    decodeResultDispose.notifyDecodeError();
                    break;
                default:
                    decodeResultDispose.notifyDecodeError();
                    break;
            }
        }
    }
}
