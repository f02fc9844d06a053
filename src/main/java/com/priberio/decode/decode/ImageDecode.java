/*
 * Decodes barcodes from camera frame bytes on worker runnables and routes each accepted text to a
 * listener through a message handler. Three runnables use different decoders: DecodeManager on a
 * frame, DecodeEntry on a cropped buffer, and a ZXing MultiFormatReader. Each takes a class-wide
 * lock so only the first result gets through; it clears decodeAllowed, which stays false until
 * resetDecode runs. Frame results go to handleScanCode, which cuts the text into fields at fixed
 * positions and classifies it, then either resets for another frame, posts a status, or uploads a
 * Product whose server reply becomes the final result. Every post becomes a ScanResult sent as
 * message 1000 to a ResultHandler created on first use.
 */
package com.priberio.decode.decode;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;

import com.alibaba.fastjson.JSON;
import com.zallarix.qrdecode.BarcodeFormat;
import com.zallarix.qrdecode.DecodeEntry;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.ixletra.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.network.HttpDataAsynHelper;
import com.priberio.decode.network.pojo.CallbackData;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ResultHandler;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.utils.log.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * The runnables below each hold a reference to one instance in their decoder field and read its
 * decoders and flags from their own threads.
 */
public class ImageDecode {
    static final String TAG = ImageDecode.class.getSimpleName();

    /**
     * static instance
     */
    private static ImageDecode instance = null;

    /**
     * Read only by FrameDecodeRunnable through decodeFrame.
     */
    DecodeManager decodeManager;

    /**
     * One reader configured once in initDecoder; ZxingDecodeRunnable resets it after every
     * attempt, found or not.
     */
    MultiFormatReader reader;

    private ResultHandler resultHandler;


    private Rect cropRect;

    volatile boolean canScan = true;

    /**
     * Gate for the single-winner rule. The runnables test it inside the lock on ImageDecode.class
     * and clear it on success, and only resetDecode sets it back. After a result, every decoded
     * frame is dropped until a reset.
     */
    volatile boolean decodeAllowed = true;

    /**
     * Checked only at the start of FrameDecodeRunnable; resetDecode leaves it unchanged.
     */
    volatile boolean scanEnabled = true;

    private BarcodeFormat mFormat;

    /**
     * Static, so shared by all instances; used as the scanType of crop-decode results and of the
     * copy-code and scan-mode statuses.
     */
    static int defaultDecodeMode;


    private Map<DecodeHintType, Object> hints;

    /**
     * 构造方法初始化
     */
    private ImageDecode() {
        // handleCheck and requestServer reach resetDecode through this static reference.
        instance = this;
        initDecoder();
    }

    private OnScanListener scanListener;

    private void initDecoder() {
        decodeManager = new DecodeManager();
        mFormat = new BarcodeFormat();
        // Flags 2 and 1 are combined into the format passed on every decodeBytes call.
        mFormat.addFlags(2);
        mFormat.addFlags(1);
        List<BarcodeFormat> decodeFormats = new ArrayList<BarcodeFormat>();
        hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        // The POSSIBLE_FORMATS list is left empty.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        reader = new MultiFormatReader();
        reader.setHints(hints);

    }


    final String decodeBytes(byte[] data, int width, int height, int cropWidth, int cropHeight) {
        // The crop origin is fixed at 0,0, so only the top-left cropWidth by cropHeight area is
        // read. CropDecodeRunnable passes the rect size for both sizes, treating data as already
        // cropped.
        return DecodeEntry.decode(mFormat, data, width, height, 0, 0, cropWidth, cropHeight);
    }

    /**
     * 处理解码的结果
     *
     * @param code
     * @param scanType
     */
    void handleScanCode(String code, int scanType) {
        Product codeInfo = new Product();

        // String.split drops trailing empty strings and never returns null, so this rejects only a
        // code made entirely of dots, such as "...".
        String[] dotParts = code.split("\\.");
        if (dotParts == null || dotParts.length <= 0) {//扫描结果不正常
            resetDecode();
            return;
        }
        // The id is the text before the first dash, and scanMode is the integer between the first
        // and second dash. With no dash, id is the whole code and scanMode keeps the value a new
        // Product starts with.
        String[] dashParts = code.split("-");

        if (dashParts != null) {
            if (dashParts.length > 0) {
                codeInfo.id = dashParts[0];
            }
            if (dashParts.length > 1) {
                try {
                    codeInfo.scanMode = Integer.parseInt(dashParts[1]);
                } catch (NumberFormatException e) {
                    resetDecode();
                    return;
                }
            }
        }

        // Every field below is read after a fixed 108-character prefix; shorter codes are rejected
        // before substring could throw.
        if (code.length() < 108) {
            resetDecode();
            return;
        }
        String tmpResult = code.substring(108);
        String[] info = tmpResult.split("\\.");
        // At least three dot fields are needed for info[1], info[2] and info[length - 3].
        if (info.length < 3) {
            resetDecode();
            return;
        }

        String codeTypeStr = info[1];
        String checkResultStr = info[2];
        // The offset lands on the fourth field when tmpResult starts with a dot. For example, with
        // tmpResult ".1.0.025.0800.V.C.X", info[1] is "1" and info[2] is "0", so spacingStart =
        // 1+1+1+1+1 = 5, and substring(5, 8) gives "025".
        int spacingStart = codeTypeStr.length() + 1 + checkResultStr.length() + 1 + 1;
        int spacingEnd = spacingStart + 3;
        if (spacingEnd > tmpResult.length()) {
            resetDecode();
            return;
        }
        String spacingStr = tmpResult.substring(spacingStart, spacingEnd);

        // The threshold starts one character after the first occurrence of spacingStr. In the
        // example, indexOf("025") is 5, so thresholdStart = 5+3+1 = 9, and substring(9, 13) gives
        // "0800".
        int thresholdStart = tmpResult.indexOf(spacingStr) + spacingStr.length() + 1;
        int thresholdEnd = thresholdStart + 4;

        // A dot inside the three characters marks a shorter field, so it is cut there: "25."
        // becomes "25", while ".25" becomes "" and later triggers a reset in mode 1.
        if (spacingStr.indexOf(".") != -1) spacingStr = spacingStr.split("\\.")[0];

        if (thresholdStart < 0 || thresholdEnd > tmpResult.length()) {
            resetDecode();
            return;
        }
        String thresholdStr = tmpResult.substring(thresholdStart, thresholdEnd);
        if (thresholdStr.indexOf(".") != -1) thresholdStr = thresholdStr.split("\\.")[0];

        // Counted from the end, so the example gives cID "C" and vID "V", whatever the number of
        // fields.
        String cID = info[info.length - 2];
        String vID = info[info.length - 3];

        SdkLog.e(TAG, "result:" + code);
        SdkLog.e(TAG, "---scanMode:" + codeInfo.scanMode + "-----codeTypeStr:" + codeTypeStr + "---spacingStr:" + spacingStr + "------thresholdStr:" + thresholdStr + "--------checkResult:" + checkResultStr + "------vid:" + vID + "---------cid:" + cID + "-------------");
        SdkLog.e(TAG, "---default:-----MAX_SIZE:" + Constants.ScanInfo.MAX_SIZE + "---MIN_SIZE:" + Constants.ScanInfo.MIN_SIZE + "------PIC_QUALITY:" + Constants.ScanInfo.PIC_QUALITY + "-------------------");
        SdkLog.e(TAG, "isNetConnected :" + SDKConfig.isNetConnected + " -- sdk key " + SDKManager2.bool);

        codeInfo.scanType = codeTypeStr + "";
        codeInfo.spacing = spacingStr + "";
        codeInfo.quality = thresholdStr + "";
        codeInfo.checkResult = checkResultStr + "";
        codeInfo.vid = vID;
        codeInfo.cid = cID;

        //避免codeType为null时码头崩溃
        if (codeInfo.scanType == null)
            codeInfo.scanType = "";
        // Debug builds post the parsed Product with state 0 before any classification or upload.
        if (SDKConfig.isShowLog)
            sendDecodeResult(0, "", codeInfo, DecodeConstant.decodeMode);

        // Mode 0 never checks spacing. An empty scanType or one equal to the SCAN value uploads
        // with isNormal false; any other type uploads with isNormal true.
        if (codeInfo.scanMode == 0) {
            if (codeInfo.scanType == null || codeInfo.scanType.length() <= 0 || codeInfo.scanType.equals(Product.ScanType.SCAN.value.toString())) {
                setNormalResult(codeInfo, false);
            } else {
                setNormalResult(codeInfo, true);
            }
        } else if (codeInfo.scanMode == 1) {//防扩大码-为防扩大做处理

            // In mode 1, the SCAN type, listed vid and cid pairs, and spacing are tried in that
            // order.
            if (codeInfo.scanType.equals(Product.ScanType.SCAN.value.toString())) { //扫码操作-当作普通码处理

                setNormalResult(codeInfo, true);

            } else if (Arrays.asList(Constants.IGNORE_VIDS).contains(vID) && Arrays.asList(Constants.IGNORE_CIDS).contains(cID)) {

                // Listed vid and cid pairs skip the spacing test; isScanCode is true when scanType
                // is non-empty.
                handleCheck(codeInfo, (codeInfo.scanType == null || codeInfo.scanType.length() <= 0) ? false : true, false);

            } else if (codeInfo.spacing != null && codeInfo.spacing.length() > 0) {
                int spacing;
                try {
                    spacing = Integer.parseInt(codeInfo.spacing);
                } catch (NumberFormatException e) {
                    resetDecode();
                    return;
                }
                // With MIN_SIZE 10 and MAX_SIZE 40, spacing 5 goes to handleCheck, 25 resets and
                // waits for another frame, and 41 is reported as a copied code and uploaded.
                if (spacing < Constants.ScanInfo.MIN_SIZE) {//小于最小间距

                    handleCheck(codeInfo, (codeInfo.scanType == null || codeInfo.scanType.length() <= 0) ? false : true, false);

                } else if (spacing >= Constants.ScanInfo.MIN_SIZE && spacing <= Constants.ScanInfo.MAX_SIZE) {//继续扫描

                    SdkLog.e(TAG, "防扩大略过处理");

                    resetDecode();

                } else if (spacing > Constants.ScanInfo.MAX_SIZE) {//复制码
                    postResultCode("复制码", OnScanListener.SCAN_RESULT_CODECOPY, defaultDecodeMode);

                    codeInfo.counterfeit = Product.CheckResult.CODECOPY.value;

                    fillAndUpload(codeInfo, false);
                }
            } else {//spacing是null直接返回
                resetDecode();
            }
        } else {//扫描模式异常
            // Unlike the other rejections, no resetDecode runs here, so decodeAllowed stays false
            // until something else resets it.
            postResultCode("扫码模式异常", OnScanListener.SCAN_MODE_EXCEPTION, defaultDecodeMode);
        }
    }

    /**
     * 设置普码处理
     *
     * @param codeInfo
     * @param isNormal
     */
    private void setNormalResult(Product codeInfo, boolean isNormal) {
        // A cleared counterfeit marks a plain scan; handleCheck sets counterfeit instead.
        codeInfo.result = Product.ResultType.Normal.name();
        codeInfo.counterfeit = null;
        fillAndUpload(codeInfo, isNormal);
    }

    /**
     * 处理校验的结果
     */
    private void handleCheck(Product codeInfo, boolean isScanCode, boolean isNormal) {
        // A valid check uploads with result Normal. A failed one uploads with counterfeit CODECOPY
        // and then reopens decoding.
        if (isValidCheck(codeInfo, isScanCode)) {

            if (codeInfo == null)
                codeInfo = new Product();
            codeInfo.result = Product.ResultType.Normal.name();

            // Any valid result that is not SUCCESS_0 is recorded as SUCCESS_6, including TOOBIG
            // accepted for listed vid and cid pairs.
            if (codeInfo.checkResult.equals(Product.CheckResult.SUCCESS_0.value))
                codeInfo.counterfeit = Product.CheckResult.SUCCESS_0.value;
            else
                codeInfo.counterfeit = Product.CheckResult.SUCCESS_6.value;

            fillAndUpload(codeInfo, isNormal);

        } else {
            SdkLog.e(TAG, "返回值为疑似假货");
            codeInfo.counterfeit = Product.CheckResult.CODECOPY.value;
            fillAndUpload(codeInfo, isNormal);
            if (instance != null)
                instance.resetDecode();
        }
    }

    /**
     * A scan code accepts only SUCCESS_0, and a non-scan code also accepts SUCCESS_6. Both accept
     * TOOBIG, but only when vid and cid are both in the ignore lists.
     */
    private boolean isValidCheck(Product codeInfo, boolean isScan) {
        if (isScan) {
            if (codeInfo.checkResult.equals(Product.CheckResult.SUCCESS_0.value)) {
                return true;
            } else {
                if (Arrays.asList(Constants.IGNORE_VIDS).contains(codeInfo.vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(codeInfo.cid) && codeInfo.checkResult.equals(Product.CheckResult.TOOBIG.value.toString())) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if (codeInfo.checkResult.equals(Product.CheckResult.SUCCESS_0.value)
                    || codeInfo.checkResult.equals(Product.CheckResult.SUCCESS_6.value)) {
                return true;
            } else {
                if (Arrays.asList(Constants.IGNORE_VIDS).contains(codeInfo.vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(codeInfo.cid) && codeInfo.checkResult.equals(Product.CheckResult.TOOBIG.value.toString())) {
                    return true;
                } else {
                    return false;
                }
            }
        }


    }

    /**
     * 拼接code信息并进行网络请求
     *
     * @param codeInfo
     * @param isNormal
     */
    private void fillAndUpload(Product codeInfo, boolean isNormal) {
        // These two gates post an error status and stop before any request, without resetting
        // decoding.
        if (!SDKConfig.isNetConnected) {
            postResultCode("网络错误", OnScanListener.NO_NETWORK_EXCEPTION, DecodeConstant.decodeMode);
            return;
        }
        if (!SDKManager2.bool) {
            postResultCode("秘钥未授权", 10003, DecodeConstant.decodeMode);
            return;
        }

        // With an empty id, nothing is sent and nothing is posted.
        if (codeInfo.id != null && codeInfo.id.length() > 0) {

            codeInfo.location_x = Constants.sScanLocationInfo.getLongitude() + "";
            codeInfo.location_y = Constants.sScanLocationInfo.getLatitude() + "";
            codeInfo.location_adr = Constants.sScanLocationInfo.getDetailAddress();

            codeInfo.suntechkey = Constants.suntehckey;

            requestServer(codeInfo, isNormal);
        }
    }

    /**
     * 网络上传
     *
     * @param codeInfo
     * @param isNormal
     */
    public void requestServer(final Product codeInfo, final boolean isNormal) {
        if (codeInfo == null) return;
        // Only the string reply is used. Bundle replies and exceptions are dropped, so no result
        // is posted in those cases.
        HttpDataAsynHelper.sendCodeInformation(codeInfo, new HttpDataAsynHelper.Callback() {
            @Override
            public void onBundleResult(Bundle result) {
            }

            @Override
            public void onStringResult(String result) {
                parseCallback(isNormal, result, codeInfo);
            }

            @Override
            public void onException(Exception e) {
            }
        });

        // Runs right after the request is queued, not after the reply, so a FAIL product reopens
        // decoding at once.
        if (codeInfo.counterfeit == Product.CheckResult.FAIL.value) {
            if (instance != null)
                instance.resetDecode();
            return;
        }

    }


    /**
     * 解析回调结果
     *
     * @param isNormal
     * @param result
     */
    private void parseCallback(boolean isNormal, String result, Product codeInfo) {
        CallbackData callbackData = new CallbackData();
        try {
            // Any parse failure or null object falls through to the same -1 status as a non-zero
            // reply code.
            callbackData = JSON.parseObject(result, CallbackData.class);
            if (callbackData != null) {
                //网页地址不为空时发送结果
                if (callbackData.code == 0) {
                    if (callbackData.erpip != null && callbackData.erpip.length() > 0) {

                        if (!callbackData.erpip.contains("http://") && !callbackData.erpip.contains("https://")) {
                            callbackData.erpip = "http://" + callbackData.erpip;
                        }
                        // Plain scans get state 10001 with the URL only; checked codes get state 0
                        // with the Product attached.
                        if (isNormal)
                            postResultCode(callbackData.erpip, 10001, DecodeConstant.decodeMode);
                        else
                            postResultWithProduct(callbackData.erpip, 0, DecodeConstant.decodeMode, codeInfo);

                    } else {
                        // Every failure path posts state -1 with this same fixed text, whatever
                        // the cause.
                        postResultCode(":callbackData.erpip = null", -1, DecodeConstant.decodeMode);
                    }
                } else {
                    if (callbackData.msg == null || callbackData.msg.length() == 0) {
                        callbackData.msg = "null";
                    }
                    postResultCode(":callbackData.erpip = null", -1, DecodeConstant.decodeMode);
                }
            } else {
                postResultCode(":callbackData.erpip = null", -1, DecodeConstant.decodeMode);
            }
        } catch (Exception e) {
            postResultCode(":callbackData.erpip = null", -1, DecodeConstant.decodeMode);
        }
    }


    /**
     * 发送解码结果
     *
     * @param result
     * @param state
     * @param scanType
     */
    public void postResultCode(String result, int state, int scanType) {
        // Each post gets its own ScanResult, so a message still queued keeps its own fields.
        ScanResult scanResult = new ScanResult();
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        sendScanResult(scanResult);
    }

    /**
     * 发送解码结果
     *
     * @param result   二维码数据
     * @param state    扫描状态
     * @param scanType 扫描类型
     */
    public void postResultWithProduct(String result, int state, int scanType, Product codeInfo) {
        // Same as postResultCode, but attaches the Product so the listener receives the uploaded
        // fields with the URL.
        ScanResult scanResult = new ScanResult();
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        scanResult.codeInfo = codeInfo;
        sendScanResult(scanResult);
    }

    /**
     * The handler is created lazily with whatever scanListener is set at that moment;
     * setScanListener passes later changes on to it.
     */
    public void sendScanResult(ScanResult result) {
        if (resultHandler == null) {
            resultHandler = new ResultHandler(scanListener);
        }
        // Message what is 1000 for every result, and the ScanResult travels as obj.
        Message msg = resultHandler.obtainMessage(1000, result);
        resultHandler.sendMessage(msg);
    }

    /**
     * 发送解码结果
     *
     * @param result 二维码数据
     */
    public void sendDecodeResult(int state, String result, Product codeInfo, int codeMode) {
        // Builds the result the same way as postResultWithProduct, but posts directly instead of
        // going through sendScanResult.
        ScanResult scanResult = new ScanResult();
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = codeMode;
        scanResult.codeInfo = codeInfo;

        if (resultHandler == null) {
            resultHandler = new ResultHandler(scanListener);
        }
        Message msg = resultHandler.obtainMessage(1000, scanResult);
        resultHandler.sendMessage(msg);
    }


    /**
     * Before the first post, the listener is only stored and becomes part of the handler when that
     * handler is created.
     */
    public void setScanListener(OnScanListener scanListener) {
        this.scanListener = scanListener;
        if (resultHandler != null) {
            resultHandler.setListener(scanListener);
        }
    }

    /**
     * 重置解码的状态，使其再次解码
     */
    public void resetDecode() {
        // Only decodeAllowed gates the runnables. scanEnabled is not touched, so a stopped frame
        // scan stays stopped.
        SdkLog.e(TAG, "decodeReset");
        canScan = true;
        decodeAllowed = true;
        cropRect = null;
    }

    /**
     * Fields are filled by the caller before run; decoder must not be null.
     */
    static class FrameDecodeRunnable implements Runnable {
        byte data[];

        int scanType;
        int height;

        ImageDecode decoder;

        @Override
        public void run() {
            // The flag is checked before decoding, so a frame already past this point still
            // decodes.
            if (!decoder.scanEnabled) {
                return;
            }

            SdkLog.e(ImageDecode.TAG, "data length:" + data.length + " pHeight:" + height);

            String decode = decoder.decodeManager.decodeFrame(data, height, scanType);

            SdkLog.e(ImageDecode.TAG, "decode:" + decode);

            // The lock makes the test-and-clear of decodeAllowed atomic, so of several threads
            // decoding at once, only the first passes.
            if (decode != null) {
                // 确保一次只解码出来一个
                synchronized (ImageDecode.class) {
                    // 防止不同线程重复进入同步代码块
                    if (decode != null && decoder.decodeAllowed) {
                        decoder.canScan = false;
                        decoder.decodeAllowed = false;
                        SdkLog.i(ImageDecode.TAG, "qrcode ok ok ok ok ok:" + decode);
                        // handleScanCode runs while the class lock is held, so other runnables
                        // wait until parsing and request dispatch finish.
                        decoder.handleScanCode(decode, scanType);
                    }
                }
            } else {
                // A failed frame is posted as a null result only when logging is on.
                if (SDKConfig.isShowLog) {
                    decoder.postResultCode(null, 1, scanType);
                }
            }
        }
    }

    /**
     * Posts the raw decoded text with state 1, without parsing or upload.
     */
    static class CropDecodeRunnable implements Runnable {
        Rect rect;
        byte[] data;

        ImageDecode decoder;

        @Override
        public void run() {
            // Width and height both come from rect, so data must hold exactly the rect's pixels.
            String decode = decoder.decodeBytes(data, rect.width(), rect.height(), rect.width(), rect.height());
            if (decode != null) {
                // 确保一次只解码出来一个
                synchronized (ImageDecode.class) {
                    // 防止不同线程重复进入同步代码块
                    if (decode != null && decoder.decodeAllowed) {
                        decoder.canScan = false;
                        decoder.decodeAllowed = false;
                        SdkLog.w(ImageDecode.TAG, "qrcode ok ok ok ok ok:" + decode);
                        decoder.postResultCode(decode, 1, ImageDecode.defaultDecodeMode);
                    }
                }
            }
        }
    }

    /**
     * Posts the raw ZXing text with state 1 and its own scanType, without the parsing in
     * handleScanCode.
     */
    static class ZxingDecodeRunnable implements Runnable {
        BinaryBitmap bitmap;
        int scanType;

        ImageDecode decoder;

        @Override
        public void run() {
            String decode = null;
            try {
                // decodeWithState throws NotFoundException when no code is found, so decode stays
                // null and nothing is posted.
                decode = decoder.reader.decodeWithState(bitmap).getText();

                SdkLog.e(ImageDecode.TAG, "qrcode:" + decode);

                if (decode != null) {
                    // 确保一次只解码出来一个
                    synchronized (ImageDecode.class) {
                        // 防止不同线程重复进入同步代码块
                        if (decode != null && decoder.decodeAllowed) {
                            decoder.canScan = false;
                            decoder.decodeAllowed = false;
                            SdkLog.w(ImageDecode.TAG, "qrcode:" + decode + "--decodeMode:" + ImageDecode.defaultDecodeMode + " --");
                            decoder.postResultCode(decode, 1, scanType);
                        }
                    }
                }

            } catch (NotFoundException e) {
                e.printStackTrace();
            } finally {
                // Resetting in finally clears the reader's state after every frame, whether it
                // succeeded or threw.
                decoder.reader.reset();
            }
        }
    }
}
