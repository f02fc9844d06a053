/*
 * Takes a decoded result from the image decoder and routes it by scan type. Trace codes are
 * uploaded straight away, and QR text is handed back directly. Authentication codes pass
 * whitelist, decode-state, picture-quality and dot-spacing checks, and then are either uploaded or
 * reported as copies. Each upload builds a CodeInfo from the code plus global location, phone and
 * app settings, and posts it to the decode/qcc path of a base URL read from shared preferences.
 * The decoder passed in last is stored and used by every later notification, so results only reach
 * a listener once dispatchDecodeResult or startTracing has set it. Scanning is paused while a
 * result is handled and is resumed only through notifyDecodeError, when a frame gave no usable
 * result.
 */
package com.priberio.decode.decode.handle;

import android.bluetooth.BluetoothDevice;
import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.authorization.model.lzymsuyuanjianweiBean;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.code.model.AntiFakeType;
import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.DecodeState;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.decode.NetDecodeCallback;
import com.priberio.decode.decode.constant.CodeModel;
import com.priberio.decode.decode.info.DecodeResultInfo;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scan.model.ScanInfo;
import com.priberio.decode.scanparams.handle.ScanParamResultDispose;
import com.priberio.decode.utils.ConfigManager;
import com.priberio.lib.event.LiveBus;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.utils.SystemUtil;
import com.priberio.lib.utils.bluetooth.BluetoothManager;
import com.priberio.lib.utils.sharedpreferences.SpUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.LinkedHashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

/*
    解码结果处理
 */
public class DecodeResultDispose {
    private String logTag = "DecodeResultDispose";

    /**
     * Holds only the observer of the most recent upload; each upload call replaces it.
     */
    private NetObserver netObserver;
    /**
     * Set from onSubscribe of whichever request subscribed last; the handle of an earlier request
     * is overwritten and kept nowhere else.
     */
    private Disposable disposable;

    /**
     * 复制码的内容
     */
    private Set<String> copiedCodes = new LinkedHashSet<>();

    private int isRead1 = 0;

    private int isRead2 = 0;

    private int isRead3 = 0;


    /**
     * Decoder that results are reported to; it is replaced on each dispatchDecodeResult or
     * startTracing call and is null before either, in which case notifications do nothing.
     */
    private ImageDecode1 imageDecode;

    /**
     * One wrapper is reused for every upload, but the service is rebuilt from the stored base URL
     * on each request.
     */
    private RetrofitManage retrofitManage = new RetrofitManage();
    // 提取扫码执行参数的类
    ScanParamResultDispose scanParamResultDispose = new ScanParamResultDispose();
    // 白名单码处理
    private final Whitelisting whitelisting = new Whitelisting(this);

    /**
     * 格式解码结果
     *
     * @param imageDecode 解码器
     * @param decodeResultInfo 解码结果
     */
    public void dispatchDecodeResult(ImageDecode1 imageDecode, DecodeResultInfo decodeResultInfo) {
        String text = decodeResultInfo.getText();
        ScanType scanType = decodeResultInfo.getScanType();
        // Stored before dispatch so that the handlers below, and the network callbacks they start,
        // report to this decoder.
        this.imageDecode = imageDecode;
        // A scan type outside these three cases produces no action, no listener call and no change
        // to the scan state.
        switch (scanType) {
            // 追溯码
            case tracing:
                traceCode(text);
                break;
            // 鉴伪码
            case authenticIdentification:
                authenticate(decodeResultInfo);
                break;
            // 二维码
            case qr:
                dispatchQr(text);
                break;
        }
    }

    /**
     * 开启追溯码操作
     *
     */
    public void startTracing(ImageDecode1 imageDecode,String encryptionCode, NetDecodeCallback netDecodeCallback) {
        // Traces an already-known encryption code without an image: no marking is parsed, so the
        // upload carries an empty decode state, and the outcome goes to netDecodeCallback instead
        // of the decoder listener.
        this.imageDecode = imageDecode;
        CrudeCode crudeCode = new CrudeCode();
        // 加密码「赋值」
        crudeCode.setEncryptionCode(encryptionCode);

        CodeDrawingInfo codeDrawingInfoForMarking = new CodeDrawingInfo();
        // 暂时设置「鉴伪结果值」为「空内容」
        codeDrawingInfoForMarking.setDecodeState("");

        uploadForCallback(crudeCode, codeDrawingInfoForMarking,  ScanType.tracing, netDecodeCallback);
    }

    /**
     * 追溯码操作
     */
    private void traceCode(String text) {
        // 拿到「裸码」对象
        CrudeCode crudeCode = CrudeCodeDispose.getCrudeCode(text);
        // 解析拿到「码绘信息」对象
        CodeDrawingInfo codeDrawingInfoForMarking = CrudeCodeDispose.getCodeDrawingInfoForMarking(crudeCode.getMarkingString());
        // 暂时设置「鉴伪结果值」为「空内容」
        codeDrawingInfoForMarking.setDecodeState("");
        // 获取「是否判断防伪标识」
        String antiFakeType = codeDrawingInfoForMarking.getAntiFakeType();
        // 有防伪标识 && 是内部标识
        if (!AntiFakeType.SCAN.value.equals(antiFakeType) && !antiFakeType.isEmpty()) {
            // 扫到防伪码
            uploadScanInfo(crudeCode, codeDrawingInfoForMarking,  ScanType.tracing, ScanCodeState.SEARECH_DISCERN_ERROR);
        } else {
            // 上传扫码数据
            uploadScanInfo(crudeCode, codeDrawingInfoForMarking,  ScanType.tracing, ScanCodeState.NORMAL);
        }
    }

    /**
     * 鉴伪码操作
     *
     */
    private void authenticate(DecodeResultInfo decodeResultInfo) {
        // Results shorter than 108 characters are dropped with no listener call and no pause or
        // resume.
        String text = decodeResultInfo.getText();
        if (text.length() < 108) {
            return;
        }
        // 拿到「裸码」对象
        CrudeCode crudeCode = CrudeCodeDispose.getCrudeCode(text);
        // 解析拿到「码绘信息」对象
        CodeDrawingInfo codeDrawingInfoForMarking = CrudeCodeDispose.getCodeDrawingInfoForMarking(crudeCode.getMarkingString());
        // 获取「是否判断防伪标识」
        String antiFakeType = codeDrawingInfoForMarking.getAntiFakeType();
        // 拿到「码信息」对象的引用
        Code code = codeDrawingInfoForMarking.getCode();
        // Scan parameters are requested for every authentication code that passes the length
        // check, before the whitelist check and whatever its outcome.
        fetchScanParams(crudeCode, ScanType.authenticIdentification, imageDecode);
        // 判断是否是「白名单码」
        if (whitelisting.isWhitelisted(code)) {
            // 按码类型分发
            whitelisting.dispatchByCid(crudeCode, codeDrawingInfoForMarking);
            // Pauses after the whitelist handler returns, so a resume issued inside it for a
            // non-success state is followed at once by a pause.
            resetDecoder();
        } else {
            // A code whose anti-fake type equals the trace-scan value was scanned in the wrong
            // mode and is reported as a scan-mode error instead of being judged.
            if (AntiFakeType.SCAN.value.equals(antiFakeType) && !antiFakeType.isEmpty()) {
                // 扫到溯源码
                notifyResult(OnScanListener.SCAN_MODE_ERROR, "鉴伪模式扫到溯源码", ScanType.authenticIdentification);
            } else {
                // An unrecognised state string gives null, and the method then returns without
                // reporting, resuming or pausing.
                DecodeState decodeState = DecodeState.getDecodeState(codeDrawingInfoForMarking.getDecodeState());
                if (decodeState == null) {
                    return;
                }
                switch (decodeState) {
                    case SUCCESS_0:
                    case SUCCESS_6:
                        // Both success values are normalised to SUCCESS_0, so the uploaded
                        // counterfeit field is the same for either.
                        codeDrawingInfoForMarking.setDecodeState(DecodeState.SUCCESS_0.getValue());
                        handleLoadScanData(crudeCode, codeDrawingInfoForMarking);
                        break;
                    case TOOBIG:
                    case CODECOPY:
                    case MODELERROR_01:
                    case MODELERROR_02:
                        notifyDecodeError();
                        break;
                    // A failed decode is still accepted when the picture quality number is at or
                    // below the configured limit; otherwise it counts as a copy if the dots are
                    // spaced too widely, or as a retry if not.
                    case FAIL:
                        if (isPicQualityOk(codeDrawingInfoForMarking.getCodeDrawingQuality())) {
                            codeDrawingInfoForMarking.setDecodeState(DecodeState.SUCCESS_0.getValue());
                            handleLoadScanData(crudeCode, codeDrawingInfoForMarking);
                        } else {
                            handleDotSpacingCheck(crudeCode, codeDrawingInfoForMarking);
                        }
                        break;
                    default:
                        notifyDecodeError();
                        break;
                }
            }
        }
    }

    /**
     * Passes only when the value is non-empty, numeric and not above PIC_QUALITY: "30" passes when
     * PIC_QUALITY is 30 or more, null or "" fails, and a non-numeric string makes parseInt throw
     * NumberFormatException.
     */
    private boolean isPicQualityOk(String quality) {
        return quality != null && quality.length() > 0 && Integer.parseInt(quality) <= Constants.ScanInfo.PIC_QUALITY;
    }

    /**
     * Used for failed decodes with poor quality: wide dot spacing marks a copy, and anything else
     * resumes scanning for another frame; the spacing string must be numeric or parseInt throws.
     */
    private void handleDotSpacingCheck(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoForMarking) {
        if (isDotSpacingTooLarge(Integer.parseInt(codeDrawingInfoForMarking.getDotSpacing()))) {
            reportCodeCopy(crudeCode, codeDrawingInfoForMarking);
        } else {
            notifyDecodeError();
        }
    }

    /**
     * Used for accepted decodes: spacing within MAX_SIZE pauses and uploads, or resumes scanning
     * when LOAD_SCAN_DATA is off; spacing above MAX_SIZE is reported as a copy even though the
     * decode state was a success.
     */
    private void handleLoadScanData(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoForMarking) {
        if (!isDotSpacingTooLarge(Integer.parseInt(codeDrawingInfoForMarking.getDotSpacing()))) {
            resetDecoder();
            if (Constants.ScanInfo.LOAD_SCAN_DATA) {
                // 上传扫码数据
                uploadScanInfo(crudeCode, codeDrawingInfoForMarking,  ScanType.authenticIdentification, ScanCodeState.NORMAL);
            } else {
                notifyDecodeError();
            }
        } else {
            reportCodeCopy(crudeCode, codeDrawingInfoForMarking);
        }
    }

    /**
     * The test is strictly greater than, so a spacing equal to MAX_SIZE still counts as
     * acceptable.
     */
    private boolean isDotSpacingTooLarge(int dotSpacing) {
        return dotSpacing > Constants.ScanInfo.MAX_SIZE;
    }

    private void reportCodeCopy(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoForMarking) {
        // Pauses first, so no further frames are decoded while the copy result is reported.
        resetDecoder();
        String rawCode = crudeCode.getCrudeCode();
        // Each raw code is uploaded as a copy only once per instance; later hits of the same code
        // are reported to the listener again without an upload. The set grows for the lifetime of
        // this object.
        if (!copiedCodes.contains(rawCode)) {
            copiedCodes.add(rawCode);
            codeDrawingInfoForMarking.setDecodeState(DecodeState.CODECOPY.getValue());
            notifyResult(OnScanListener.SCAN_RESULT_CODECOPY, "复制码", ScanType.authenticIdentification);
            // Writes to the shared marking object; the CODECOPY_ERROR anti-fake type makes the
            // upload's response handler skip its own listener call, because the listener has
            // already been told of the copy just above.
            codeDrawingInfoForMarking.setAntiFakeType(CodeModel.CODECOPY_ERROR.value);
            uploadScanInfo(crudeCode, codeDrawingInfoForMarking,  ScanType.authenticIdentification, ScanCodeState.CODECOPY_ERROR);
        } else {
            notifyResult(OnScanListener.SCAN_RESULT_CODECOPY, "复制码", ScanType.authenticIdentification);
        }
    }

    /**
     * QR text goes back to the listener unchanged, with no upload and no checks.
     */
    private void dispatchQr(String text) {
        notifyResult(OnScanListener.QRCODE_SUCCESS, text, ScanType.qr);
    }

    /**
     * 上传扫码数据
     *
     * @param crudeCode "裸码"对象
     * @param codeDrawingInfoForMarking 「码绘信息」对象
     * @param scanType 扫码类型
     * @param scanCodeState 扫码状态
     */
    public void uploadScanInfo(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoForMarking,  ScanType scanType, ScanCodeState scanCodeState) {
        // Pauses before sending; the listener learns the outcome only later, from the network
        // callback.
        resetDecoder();

        CodeInfo codeInfo = new CodeInfo();
        String encryptionCode = crudeCode.getEncryptionCode();
        // 加密码「赋值」
        codeInfo.setCode(encryptionCode);
        // Timestamp in epoch milliseconds, as a decimal string.
        codeInfo.setTimestamp(System.currentTimeMillis() + "");
        codeInfo.setScanType(scanType.getValue() + "");
        // Counterfeit carries whatever decode state the marking holds at this point, such as the
        // normalised SUCCESS_0 or the CODECOPY value.
        codeInfo.setCounterfeit(codeDrawingInfoForMarking.getDecodeState());
        codeInfo.setAddr(Constants.sScanLocationInfo.getDetailAddress());
        double dLat = Constants.sScanLocationInfo.getLatitude();
        // A latitude of zero or out of range is sent as an empty string: 31.2 is sent as "31.2",
        // while 0 or 95.0 become "". The longitude check below works the same way with the range
        // -180 to 180.
        codeInfo.setLat(dLat == 0 || dLat < -90 || dLat > 90 ? "" : String.valueOf(dLat));
        double dLon = Constants.sScanLocationInfo.getLongitude();
        codeInfo.setLon(dLon == 0 || dLon < -180 || dLon > 180 ? "" : String.valueOf(dLon));
        // Appending "" turns a null field into the text "null" instead of leaving it null.
        codeInfo.setCoordType(Constants.sScanLocationInfo.getCoordType()+"");
        codeInfo.setCountry(Constants.sScanLocationInfo.getCountry()+"");
        codeInfo.setProvince(Constants.sScanLocationInfo.getProvince()+"");
        codeInfo.setCity(Constants.sScanLocationInfo.getCity()+"");
        codeInfo.setDistrict(Constants.sScanLocationInfo.getDistrict()+"");
        codeInfo.setImei(Constants.PhoneInfo.imei);
        codeInfo.setBrand(Constants.PhoneInfo.brand);
        codeInfo.setModel(Constants.PhoneInfo.model);
        codeInfo.setOsVersion(Constants.PhoneInfo.osVersion);
        codeInfo.setPackgename(Constants.AppInfo.packagename);
        codeInfo.setAuthKey(Constants.AppInfo.sunkey);
        codeInfo.setSdkVersion(Constants.AppInfo.sdkversion);
        codeInfo.setOsType(Constants.PhoneInfo.ostype);
        // An empty or null user name is replaced by "-1" in the global AppInfo, so later uploads
        // and any other reader see "-1" too.
        if (Constants.AppInfo.userName == null || Constants.AppInfo.userName.length() == 0) {
            Constants.AppInfo.userName = "-1";
        }
        codeInfo.setUserid(Constants.AppInfo.userName);
        codeInfo.setUserId(Constants.AppInfo.userName);

        int codeType;
        // Trace and authentication scans give 1 and are sent as code type "0"; any other scan
        // type, such as qr, gives 0 and is sent as "1".
        codeType = scanType.getValue() == ScanType.authenticIdentification.getValue() || scanType.getValue() == ScanType.tracing.getValue() ? 1 : 0;
        codeInfo.setCodeType(codeType == 1 ? "0" : "1");
        codeInfo.setLang(Constants.AppInfo.lang);

        // The base URL comes from shared preferences under scan_service_url and is empty if it was
        // never stored.
        String saveBaseUrl = SpUtil.getString(ConfigManager.getInstance().getContext(), "scan_service_url", "");
        Observable<Response<ResponseBody>> observable = retrofitManage.createService(saveBaseUrl).postJsonNet("decode/qcc",
                codeInfo);

        netObserver = new NetObserver(new NetCallback() {
            @Override
            public void onResponse(String string) {
                //以下是JSON字符串转为自定义的JavaBean  是用阿里的fastjson解析的
                lzymsuyuanjianweiBean response = JSON.parseObject(string, lzymsuyuanjianweiBean.class);
                // A result code equal to the NORMAL state value means the server accepted the scan
                // and returned scan parameters, which are read from data.scanParam below.
                if (response.getResultCode().equals(ScanCodeState.NORMAL.value)) {
                    // 数据解析
                    lzymsuyuanjianweiBean.DataBean.ScanParamBean scanParambean = response.getData().getScanParam();
                    String cameraType = scanParambean.getCameraType();
                    String maxDotSize = scanParambean.getDotSize();
                    String maxDistance = scanParambean.getMaxDistance();
                    String picQuality = scanParambean.getPicQuality();
                    String minDistance = scanParambean.getWarnDistance();

                    final ScanInfo scanInfo = new ScanInfo();
                    scanInfo.setCameraType(cameraType);
                    scanInfo.setMaxDotSize(maxDotSize);
                    scanInfo.setMaxDistance(minDistance);
                    scanInfo.setMinDistance(maxDistance);
                    scanInfo.setPicQuality(picQuality);
                    // 保存解码参数
                    new AdditionMessageManage().setScanInfo(scanInfo);
                    // 数据保存
                    LiveBus.getDefault().postStickyEvent("key_sdk_info", scanInfo);

                    // Copy reports have already notified the listener in reportCodeCopy, so for
                    // them only the scan parameters are stored and no second result is sent.
                    String antiFakeType = codeDrawingInfoForMarking.getAntiFakeType();
                    if (!CodeModel.CODECOPY_ERROR.value.equals(antiFakeType))
                        handleServerResponse(scanCodeState, response, scanType);
                } else {
                    // Any other result code reaches the listener as a request failure carrying the
                    // server's message.
                    notifyResult(OnScanListener.REQUEST_FAIL, response.getMessage(), scanType);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable throwable) {
                // Failures in the request stream are reported as a generic network error for the
                // same scan type.
                throwable.printStackTrace();
                notifyResult(OnScanListener.FAIL, "网络异常", scanType);
            }
        });
        // Subscribing starts the request, and this method returns before any response arrives.
        observable.subscribe(netObserver);
    }

    /**
     * Sends the same request as uploadScanInfo, but the device fields describe the connected
     * Bluetooth device instead of the phone, and the result goes to netDecodeCallback instead of
     * the decoder listener.
     */
    public void uploadForCallback(CrudeCode crudeCode, CodeDrawingInfo codeDrawingInfoForMarking,  ScanType scanType, NetDecodeCallback netDecodeCallback) {
        resetDecoder();

        CodeInfo codeInfo = new CodeInfo();
        String encryptionCode = crudeCode.getEncryptionCode();
        // 加密码「赋值」
        codeInfo.setCode(encryptionCode);
        codeInfo.setTimestamp(System.currentTimeMillis() + "");
        codeInfo.setScanType(scanType.getValue() + "");
        codeInfo.setCounterfeit(codeDrawingInfoForMarking.getDecodeState());
        codeInfo.setAddr(Constants.sScanLocationInfo.getDetailAddress());
        double dLat = Constants.sScanLocationInfo.getLatitude();
        codeInfo.setLat(dLat == 0 || dLat < -90 || dLat > 90 ? "" : String.valueOf(dLat));
        double dLon = Constants.sScanLocationInfo.getLongitude();
        codeInfo.setLon(dLon == 0 || dLon < -180 || dLon > 180 ? "" : String.valueOf(dLon));
        codeInfo.setCoordType(Constants.sScanLocationInfo.getCoordType()+"");
        codeInfo.setCountry(Constants.sScanLocationInfo.getCountry()+"");
        codeInfo.setProvince(Constants.sScanLocationInfo.getProvince()+"");
        codeInfo.setCity(Constants.sScanLocationInfo.getCity()+"");
        codeInfo.setDistrict(Constants.sScanLocationInfo.getDistrict()+"");

        // The imei field carries the connected device's Bluetooth address, or "unknown" when no
        // device is connected.
        BluetoothDevice connectedDevice = BluetoothManager.getInstance().getConnectedDevice();
        if (connectedDevice != null) {
            String macAddress = connectedDevice.getAddress();
            codeInfo.setImei(macAddress);
        } else {
            codeInfo.setImei("unknown");
        }

        codeInfo.setBrand("Bluetooth");
        codeInfo.setModel("Bluetooth A1+");
        // The OS version is the running platform's API level as a number string.
        codeInfo.setOsVersion(String.valueOf(Build.VERSION.SDK_INT));
        codeInfo.setPackgename(SDKManager.getInstance().getContext().getPackageName());
        // Package name and auth key are read from the SDK context here, not from the AppInfo
        // globals used by uploadScanInfo.
        codeInfo.setAuthKey(SystemUtil.getSDKKey(SDKManager.getInstance().getContext()));
        codeInfo.setSdkVersion("4.3.2");
        codeInfo.setOsType(Constants.PhoneInfo.ostype);
        if (Constants.AppInfo.userName == null || Constants.AppInfo.userName.length() == 0) {
            Constants.AppInfo.userName = "-1";
        }
        codeInfo.setUserid(Constants.AppInfo.userName);
        codeInfo.setUserId(Constants.AppInfo.userName);

        int codeType;
        codeType = scanType.getValue() == ScanType.authenticIdentification.getValue() || scanType.getValue() == ScanType.tracing.getValue() ? 1 : 0;
        codeInfo.setCodeType(codeType == 1 ? "0" : "1");
        codeInfo.setLang(Constants.AppInfo.lang);

        String saveBaseUrl = SpUtil.getString(ConfigManager.getInstance().getContext(), "scan_service_url", "");
        Observable<Response<ResponseBody>> observable = retrofitManage.createService(saveBaseUrl).postJsonNet("decode/qcc",
                codeInfo);

        netObserver = new NetObserver(new NetCallback() {
            @Override
            public void onResponse(String string) {
                //以下是JSON字符串转为自定义的JavaBean  是用阿里的fastjson解析的
                lzymsuyuanjianweiBean response = JSON.parseObject(string, lzymsuyuanjianweiBean.class);
                if (response.getResultCode().equals(ScanCodeState.NORMAL.value)) {
                    // 数据解析
                    lzymsuyuanjianweiBean.DataBean.ScanParamBean scanParambean = response.getData().getScanParam();
                    String cameraType = scanParambean.getCameraType();
                    String maxDotSize = scanParambean.getDotSize();
                    String maxDistance = scanParambean.getMaxDistance();
                    String picQuality = scanParambean.getPicQuality();
                    String minDistance = scanParambean.getWarnDistance();

                    final ScanInfo scanInfo = new ScanInfo();
                    scanInfo.setCameraType(cameraType);
                    scanInfo.setMaxDotSize(maxDotSize);
                    scanInfo.setMaxDistance(minDistance);
                    scanInfo.setMinDistance(maxDistance);
                    scanInfo.setPicQuality(picQuality);
                    // 保存解码参数
                    new AdditionMessageManage().setScanInfo(scanInfo);
                    // 数据保存
                    LiveBus.getDefault().postStickyEvent("key_sdk_info", scanInfo);

                    String antiFakeType = codeDrawingInfoForMarking.getAntiFakeType();
                    // A copy-marked code fails with a copy message even though the server accepted
                    // it; otherwise the URL from the response is passed on.
                    if (CodeModel.CODECOPY_ERROR.value.equals(antiFakeType)) {
                        netDecodeCallback.onFailure("复制码");
                    } else {
                        netDecodeCallback.onSuccess(response.getData().getUrl());
                    }
                } else {
                    // A result code that is not accepted is reported with the same text as a
                    // transport error.
                    netDecodeCallback.onFailure("网络异常");
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                netDecodeCallback.onFailure("网络异常");
            }
        });
        observable.subscribe(netObserver);
    }

    /**
     * Passes on the given decoder, not the stored field.
     */
    public void fetchScanParams(CrudeCode crudeCode, ScanType scanType, ImageDecode1 imageDecode1) {
        scanParamResultDispose.getScanParams(crudeCode, scanType, imageDecode1);
    }

    /**
     * The switch has no branch for CODECOPY_ERROR; copy uploads made by reportCodeCopy do not
     * reach this method, because the response handler filters them by anti-fake type.
     */
    private void handleServerResponse(ScanCodeState scanCodeState, lzymsuyuanjianweiBean response,ScanType scanType) {
        String resultcode = response.getResultCode();
        if ("0".equals(resultcode)) {
            switch (scanCodeState) {
                case NORMAL:
                    notifyResult(OnScanListener.QCCODE_SUCCESS, response.getData().getUrl(),scanType);
                    break;
                case DISCERN_SEARECH_ERROR:
                case SEARECH_DISCERN_ERROR:
                    // Mode mismatches still pass the server URL to the listener, under the
                    // scan-mode error code.
                    notifyResult(OnScanListener.SCAN_MODE_ERROR, response.getData().getUrl(),scanType);
                    break;
                case FAIL:
                    notifyResult(OnScanListener.FAIL, "",scanType);
                    break;
            }
        } else {
            notifyResult(OnScanListener.REQUEST_FAIL, response.getMessage(),scanType);
        }
    }

    /**
     * 响应结果
     *
     * @param resultCode  返回码
     * @param text        内容
     * @param scanType    扫码类型
     */
    public void notifyResult(int resultCode, String text,ScanType scanType) {
        // Without a stored decoder the result is dropped with no error.
        if (imageDecode != null) {
            // 停止扫码
            imageDecode.pauseScan();
            imageDecode.notifyResultCode(resultCode, text,scanType.getValue());
        }
    }

    /**
     * 未得到有效结果时通知解码器
     */
    public void notifyDecodeError() {
        if (imageDecode != null) {
            // The only place this class restarts scanning after a frame yields nothing usable.
            imageDecode.resumeScan();
        }
    }

    public void resetDecoder() {
        if (imageDecode != null) {
            // Pauses without notifying the listener; used before uploads and copy reports.
            imageDecode.pauseScan();
        }
    }

}
