/*
 * Turns one camera frame's bytes into text and routes it to the listener. In QR mode the text goes
 * straight to the listener. Otherwise it is parsed into a Product from dash- and dot-separated
 * fields, and its scan mode, check result and spacing decide whether it is submitted as normal, as
 * a read failure or as a copy, or reported as an error. Submission needs the network and
 * authorization flags, attaches location and is throttled through lastScanTime. Callers run
 * decodeBytes and then handleResult, as DecodeTask does, and every post reaches the listener as a
 * message with what 1000.
 */
package com.priberio.decode.decode;

import android.os.Message;

import com.zallarix.qrdecode.BarcodeFormat;
import com.zallarix.qrdecode.DecodeEntry;
import com.ixletra.lib.DecodeManager;
import com.priberio.decode.authorization.SDKManager2;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.configuration.SDKConfig;
import com.priberio.decode.decode.constant.DecodeConstant;
import com.priberio.decode.network.NetWorkManager;
import com.priberio.decode.network.pojo.Product;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.result.ResultHandler;
import com.priberio.decode.scan.result.ScanResult;
import com.priberio.decode.utils.log.SdkLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ByteDecodeManager {
    static final String TAG = ByteDecodeManager.class.getSimpleName();
    private static ByteDecodeManager instance;
    /**
     * Holds the id whose query is in progress; it is emptied as soon as queryErpIp returns.
     */
    private  List<String> pendingIds = new ArrayList<>();
    private boolean enabled = true;
    private long lastCheckTime = 0;
    private boolean ready = true;

    private OnScanListener scanListener;
    private ResultHandler resultHandler;

    private Long sequence = 0L;
    boolean running = false;

    /**
     * Paired with lastFailedId so that a read failure is reported once per code id, not once per
     * frame.
     */
    private String currentId = null;//正在扫描的防伪码的id
    private String lastFailedId = null;
    /**
     * Set by parseResult's branches and passed to queryErpIp; submitProduct resets it to false
     * after each query.
     */
    private boolean scanFlag = false;

    /**
     * In milliseconds. lastScanTime starts at 0, so the first submission always passes the
     * throttle.
     */
    private long minInterval = 1000;
    private long lastScanTime;


    /**
     * The decoder is chosen by DecodeConstant.decodeMode. Any exception is printed and null is
     * returned, which handleResult then ignores.
     */
    public String decodeBytes(byte[] data, int offset){
        String result = null;
        try{
            if(DecodeConstant.decodeMode == DecodeConstant.DECODE_MODE_QR){
                result = decodeWithEntry(data,offset);
            }else{
                result = decodeWithSdk(data, offset);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    private String decodeWithSdk(byte[] data, int offset){
        // A new DecodeManager is built for each frame, and the current mode is passed on to
        // decodeFrame.
        DecodeManager decodeManager = new DecodeManager();
        return decodeManager.decodeFrame(data, offset, DecodeConstant.decodeMode);
    }

    private String decodeWithEntry(byte[] data, int offset){

        BarcodeFormat barcodeFormat = new BarcodeFormat();
        barcodeFormat.addFlags(2);
        barcodeFormat.addFlags(1);
        return DecodeEntry.decode(barcodeFormat,data, offset, offset, 0, 0, offset, offset);
    }

    /**
     * A null result is dropped. Only non-QR modes go through parseResult's field checks.
     */
    void handleResult(String result) {
        if(result == null){
            return;
        }
        if (DecodeConstant.decodeMode != DecodeConstant.DECODE_MODE_QR){
            parseResult(result);
        }else{
            postResult(OnScanListener.QRCODE_SUCCESS, result, DecodeConstant.DECODE_MODE_QR);
        }
    }

    /**
     * The layout read here is: id before the first dash, a numeric scan mode after it, a fixed
     * 108-character prefix, then a payload of dot fields. Each branch ends in one submitProduct
     * call, one postResult call, handleScanOutcome, or nothing at all.
     */
    private void parseResult(String result) {
        if (result == null || result.length() == 0) return;
        String vid = "";//厂商ID
        String cid = "";//品类ID
        final Product codeInfo = new Product();
        String[] variables = splitCode(result);
        if (variables == null || variables.length <= 0) return;//扫码格式不对
        String strs[] = result.split("-");
        if (strs != null) {
            // For "ID-1-…", id becomes "ID" and scanMode becomes 1. The second field must be only
            // digits, because it runs up to the next dash.
            if (strs.length > 0) codeInfo.id = strs[0];
            // A non-numeric second dash field drops the result.
            if (strs.length > 1) {
                try {
                    codeInfo.scanMode = Integer.parseInt(strs[1]);
                } catch (NumberFormatException e) {
                    return;
                }
            }
        }
        //跳过固定长度的前缀
        if (result.length() < 108) return;
        // values[0] is the text before the payload's first dot and is not used. values[1] is the
        // code type and values[2] is the check result.
        String payload = result.substring(108);
        String[] values = payload.split("\\.");
        if (values.length < 3) return;
        String codeTypeStr = values[1];
        String checkResult = values[2];
        // The spacing field is the three characters after codeTypeStr, checkResult, two dots and
        // one more character, e.g. with codeTypeStr "12" and checkResult "0" it covers payload
        // indices 5 to 7. A payload too short for it, one separator and the four threshold
        // characters is dropped.
        if (payload.length() < codeTypeStr.length() + 1 + checkResult.length() + 1 + 1 + 3 + 1 + 4) return;
        String spacingStr = payload.substring(codeTypeStr.length() + 1 + checkResult.length() + 1 + 1, codeTypeStr.length() + 1 + checkResult.length() + 1 + 1 + 3);
        // The threshold is the four characters that start one past the end of the first place
        // spacingStr appears in the payload.
        String thresholdStr = payload.substring(payload.indexOf(spacingStr) + spacingStr.length() + 1, payload.indexOf(spacingStr) + spacingStr.length() + 1 + 4);
        //防止间距带小数点
        spacingStr = spacingStr.indexOf(".") != -1 ? spacingStr.split("\\.")[0] : spacingStr;
        //防止阈值带小数点
        thresholdStr = thresholdStr.indexOf(".") != -1 ? thresholdStr.split("\\.")[0] : thresholdStr;
        //vid
        vid = values[values.length - 3];
        cid = values[values.length - 2];
        //log
        SdkLog.e(TAG, "result:" + result);
        SdkLog.e(TAG, "---scanMode:" + codeInfo.scanMode + "-----codeTypeStr:" + codeTypeStr + "---spacingStr:" + spacingStr + "------thresholdStr:" + thresholdStr + "--------checkResult:" + checkResult + "------vid:" + vid + "---------cid:" + cid + "-------------");
        SdkLog.e(TAG, "---default:-----MAX_SIZE:" + Constants.ScanInfo.MAX_SIZE + "---MIN_SIZE:" + Constants.ScanInfo.MIN_SIZE + "------PIC_QUALITY:" + Constants.ScanInfo.PIC_QUALITY + "-------------------");
        SdkLog.e(TAG,"isNetConnected :" + SDKConfig.isNetConnected + " -- sdk key " + SDKManager2.bool);
        codeInfo.scanType = "" + codeTypeStr;
        codeInfo.spacing = "" + spacingStr;
        codeInfo.quality = "" + thresholdStr;
        codeInfo.checkResult = "" + checkResult;
        codeInfo.vid = vid;
        codeInfo.cid = cid;
        if(codeInfo.scanType == null){
            codeInfo.scanType = "";
        }
        // Cleared first, so any branch that does not set it submits with false.
        scanFlag = false;
        //扫码模式
        if (codeInfo.scanMode == 0) {
            if (codeInfo.scanType != null && codeInfo.scanType.length() > 0 && !codeInfo.scanType.equals(Product.ScanType.SCAN.value.toString())) {
                //成功
                scanFlag = true;
                codeInfo.result = Product.ResultType.Normal.name();
                codeInfo.counterfeit = null;//不上报
                submitProduct(codeInfo);
                return;
            } else {
                //成功
                scanFlag = false;
                codeInfo.result = Product.ResultType.Normal.name();
                codeInfo.counterfeit = null;//不上报
                submitProduct(codeInfo);
                return;
            }
        } else if (codeInfo.scanMode == 1) {
            // Mode 1 with the SCAN type is a plain success. Any other type goes through the ignore
            // lists or the spacing limits.
            if (codeInfo.scanType.equals(Product.ScanType.SCAN.value.toString())) {
                //成功
                scanFlag = true;
                codeInfo.result = Product.ResultType.Normal.name();
                codeInfo.counterfeit = null;//不上报
                submitProduct(codeInfo);
                return;
            } else {
                // When both the vid and the cid are on the ignore lists, the spacing check is
                // skipped and isAcceptable decides.
                if (Arrays.asList(Constants.IGNORE_VIDS).contains(vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(cid)) {
                    scanFlag = false;
                    // The flag passed in is whether scanType is non-empty, not the scanFlag field.
                    handleScanOutcome(codeInfo, codeInfo.scanType.length() > 0);
                } else {
                    // An empty spacing, or one between MIN_SIZE and MAX_SIZE, posts and submits
                    // nothing.
                    if (codeInfo.spacing != null && codeInfo.spacing.length() > 0) {
                        int space;
                        try {
                            space = Integer.parseInt(codeInfo.spacing);
                        } catch (NumberFormatException e) {
                            // a non-numeric spacing field drops the result, as in ImageDecode
                            return;
                        }
                        if (space < Constants.ScanInfo.MIN_SIZE) {
                            //失败
                            scanFlag = false;
                            handleScanOutcome(codeInfo, codeInfo.scanType.length() > 0);
                            return;
                        }
                        // A spacing above MAX_SIZE is posted to the listener as a copy and is also
                        // submitted with CODECOPY.
                        if (space > Constants.ScanInfo.MAX_SIZE) {
                            //复制码
                            postResult(OnScanListener.SCAN_RESULT_CODECOPY, "复制码", DecodeConstant.decodeMode);
                            codeInfo.counterfeit = Product.CheckResult.CODECOPY.value;
                            submitProduct(codeInfo);
                            return;
                        }
                    }
                }
            }
        } else {
            //扫码模式异常
            postResult(OnScanListener.SCAN_MODE_EXCEPTION, "扫码模式异常", DecodeConstant.decodeMode);
            return;
        }
        return;
    }




    private String[] splitCode(String scanResult) {
        return scanResult.split("\\.");
    }
    /**
     * An accepted product is submitted as Normal, with SUCCESS_0 as its counterfeit value when its
     * check result is SUCCESS_0 and SUCCESS_6 otherwise. A rejected one is submitted as ReadFail
     * only when its id differs from the last failed id.
     */
    private void handleScanOutcome(Product product, boolean scanFlag) {
        //符合上报条件 或 SCAN
        if (isAcceptable(product, scanFlag)) {
            if (product == null) product = new Product();
            product.result = Product.ResultType.Normal.name();
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)) {
                product.counterfeit = Product.CheckResult.SUCCESS_0.value;
            } else {
                product.counterfeit = Product.CheckResult.SUCCESS_6.value;
            }
            //成功
            submitProduct(product);
        }
        //不符合上报条件
        else {
            // For ids "A", "A", then "B", only the first "A" and the "B" are reported.
            currentId = extractId(product.id);
            //解码时 后一次防伪码id不一样 上报读码失败 只上报一次
            if (lastFailedId == null || !currentId.equals(lastFailedId)) {
                lastFailedId = currentId;
                if (product == null) product = new Product();
                product.result = Product.ResultType.ReadFail.name();
                product.counterfeit = Product.CheckResult.FAIL.value;
                //失败
                submitProduct(product);
            }

        }
    }
    /**
     * 判断是否符合上报条件
     */
    private boolean isAcceptable(Product product, boolean scanFlag) {
        // With the flag set, it accepts SUCCESS_0 and the two MODELERROR values. Without it,
        // SUCCESS_6 is accepted as well. In both cases TOOBIG passes only when the vid and the cid
        // are both on the ignore lists.
        if (scanFlag) {
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)
                    || product.checkResult.equals(Product.CheckResult.MODELERROR_01.value)
                    || product.checkResult.equals(Product.CheckResult.MODELERROR_02.value)
            ) {
                return true;
            }

            //忽略TOOBIG
            if (Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)) {
                if (product.checkResult.equals(Product.CheckResult.TOOBIG.value.toString())) {
                    return true;
                }
            }
        } else {
            if (product.checkResult.equals(Product.CheckResult.SUCCESS_0.value)
                    || product.checkResult.equals(Product.CheckResult.SUCCESS_6.value)
                    || product.checkResult.equals(Product.CheckResult.MODELERROR_01.value)
                    || product.checkResult.equals(Product.CheckResult.MODELERROR_02.value)) {
                return true;
            }
            //忽略TOOBIG
            if (Arrays.asList(Constants.IGNORE_VIDS).contains(product.vid) && Arrays.asList(Constants.IGNORE_CIDS).contains(product.cid)) {
                if (product.checkResult.equals(Product.CheckResult.TOOBIG.value.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取扫码id
     */
    private static String extractId(String id) {
        // Returns the text before the first dot, so "ABC.7" gives "ABC". A null id gives null.
        if (id != null) {
            String[] strs = id.split("\\.");
            if (strs.length > 0) {
                return strs[0];
            }
        }
        return null;
    }


    /**
     * Synchronized, so lastScanTime, pendingIds and scanFlag change on one thread at a time. The
     * network check comes before the authorization check, and each failure posts its own state.
     */
    private synchronized void submitProduct(Product codeInfo) {

        if (!SDKConfig.isNetConnected) {
            postResult(OnScanListener.NO_NETWORK_EXCEPTION, "网络错误", DecodeConstant.decodeMode);
            return;
        }
        if (!SDKManager2.bool) {
            postResult(10003, "秘钥未授权", DecodeConstant.decodeMode);
            return;
        }


        // A product with an empty or null id is dropped without any post.
        if (codeInfo.id != null && codeInfo.id.length() > 0) {
            //绑定地理位置
            codeInfo.location_x = Constants.sScanLocationInfo.getLongitude() + "";
            codeInfo.location_y = Constants.sScanLocationInfo.getLatitude() + "";
            codeInfo.location_adr = Constants.sScanLocationInfo.getDetailAddress();
            codeInfo.suntechkey = Constants.suntehckey;
            //距上次提交超过 minInterval 才提交
            long currentTime = System.currentTimeMillis();
            // With minInterval 1000 and a submission at 5000 ms, one at 5800 is dropped and one at
            // 6100 passes. A dropped call leaves lastScanTime unchanged.
            if ((currentTime - lastScanTime) > minInterval) {
                if (pendingIds.size() == 0) {
                    pendingIds.add(codeInfo.id);
                    // This manager is passed along with the product and the scanFlag value current
                    // at this point.
                    NetWorkManager.queryErpIp(codeInfo, scanFlag, this);
                    scanFlag = false;
                    clearPendingIds();
                }
                lastScanTime = currentTime;
            }

        }
    }

    public void clearPendingIds() {
        pendingIds.clear();
    }

    /**
     * An existing handler is updated too, so a change made after the first post still takes
     * effect.
     */
    public void setScanListener(OnScanListener scanListener) {
        this.scanListener = scanListener;
        if(resultHandler != null) resultHandler.setListener(scanListener);
    }

    /**
     * Each post gets its own ScanResult, so a message still queued keeps its own fields.
     */
    public void postResult(int state, String result, int scanType){
        ScanResult scanResult = new ScanResult();
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        // The handler is built on first use with the listener current at that moment;
        // setScanListener passes later changes on to it.
        if(resultHandler == null) resultHandler = new ResultHandler(scanListener);
        Message message = resultHandler.obtainMessage(1000, scanResult);
        resultHandler.sendMessage(message);
    }

    /**
     * The message has the same what value, 1000, as the one postResult sends.
     */
    public void postResultWithProduct(int state, String result, Product codeInfo,int scanType){
        ScanResult scanResult = new ScanResult();
        scanResult.result = result;
        scanResult.state = state;
        scanResult.scanType = scanType;
        // Unlike postResult, this also attaches the product.
        scanResult.codeInfo = codeInfo;
        if(resultHandler == null) resultHandler = new ResultHandler(scanListener);
        Message message = resultHandler.obtainMessage(1000, scanResult);
        resultHandler.sendMessage(message);
    }
}
