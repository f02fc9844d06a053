/*
 * Fetches scan tuning parameters for a code's encryption text and applies them to the static
 * Constants.ScanInfo fields and SDKManager's server auth ScanParam. The first request for a code
 * in this instance goes to the network. Later requests read JSON saved in SharedPreferences and
 * fall back to the network when nothing is stored. A successful reply is applied and saved.
 * Failures pause the ImageDecode1 from the latest getScanParams call and pass it REQUEST_FAIL with
 * a message. LOAD_SCAN_DATA is cleared before every network load and set true when parameters are
 * applied.
 */
package com.priberio.decode.scanparams.handle;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.code.model.CrudeCode;
import com.priberio.decode.code.model.ScanCodeState;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.decode.ImageDecode1;
import com.priberio.decode.scan.listener.OnScanListener;
import com.priberio.decode.scanparams.model.Data;
import com.priberio.decode.scanparams.model.ParamResponse;
import com.priberio.decode.scanparams.model.ScanParam;
import com.priberio.decode.utils.ConfigManager;
import com.priberio.lib.net.RetrofitManage;
import com.priberio.lib.net.callback.NetCallback;
import com.priberio.lib.net.rxjava.NetObserver;
import com.priberio.lib.utils.log.LogUtil;
import com.priberio.lib.utils.sharedpreferences.SpUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashSet;
import java.util.Set;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * 描述： 获取扫描相关参数
 */
@NotProguard
public class ScanParamResultDispose {

    private static final String TAG = "ScanParamResultDispose";
    /**
     * 网络请求类
     */
    private RetrofitManage mRetrofitManage = new RetrofitManage();
    /**
     * 网络请求返回类
     */
    private NetObserver mNetObserver;
    /**
     * 图像库
     */
    private ImageDecode1 mImageDecode;
    /**
     * 已经请求过了参数的身份码
     */
    private Set<String> authenticIdentificationCodeSet = new HashSet<>();


    /**
     * The code enters the set before any load. A second call for the same code therefore takes the
     * local path even if the first request failed or is still pending, and loadLocalParams goes
     * back to the network only when nothing was saved.
     */
    public void getScanParams(CrudeCode crudeCode, ScanType scanType, ImageDecode1 imageDecode) {
        // Assigned before the load starts: the request runs on this thread, so its failure
        // callback can come before this method returns and must reach this decoder.
        this.mImageDecode = imageDecode;
        String authenticIdentificationCode = crudeCode.getEncryptionCode();
        //不包含在已请求过参数的Set集合中
        if (!authenticIdentificationCodeSet.contains(authenticIdentificationCode)) {
            //添加密文到集合
            authenticIdentificationCodeSet.add(authenticIdentificationCode);
            // Stays false until a reply is actually applied.
            Constants.ScanInfo.LOAD_SCAN_DATA = false;
            loadNetParams(authenticIdentificationCode, scanType);
        } else {
            loadLocalParams(authenticIdentificationCode, scanType);
        }
    }

    /**
     * 获取本地保存扫描参数
     *
     * @param authenticIdentificationCode
     * @param scanType
     */
    private void loadLocalParams(String authenticIdentificationCode, ScanType scanType) {
        // The key is the encryption code with "scan_params_key" appended, the same key a
        // successful network reply writes.
        String localParams = SpUtil.getString(ConfigManager.getInstance().getContext(), authenticIdentificationCode + "scan_params_key", "");
        if (!TextUtils.isEmpty(localParams)) {
            Data paramData = JSON.parseObject(localParams, Data.class);
            Constants.ScanInfo.MAX_DOT_SIZE = paramData.getScanParam().getDotSize();
            Constants.ScanInfo.PIC_QUALITY = paramData.getScanParam().getPicQuality();
            // MIN_SIZE takes maxDistance and MAX_SIZE takes warnDistance, the same mapping as the
            // network path. The four values are also mirrored onto SDKManager's ScanParam so both
            // stores agree.
            Constants.ScanInfo.MIN_SIZE = paramData.getScanParam().getMaxDistance();
            Constants.ScanInfo.MAX_SIZE = paramData.getScanParam().getWarnDistance();
            Constants.ScanInfo.LOAD_SCAN_DATA = true;
            ScanParam scanParam = SDKManager.getInstance().getServerAuthParam();
            scanParam.setDotSize(paramData.getScanParam().getDotSize());
            scanParam.setPicQuality(paramData.getScanParam().getPicQuality());
            scanParam.setMaxDistance(paramData.getScanParam().getMaxDistance());
            scanParam.setWarnDistance(paramData.getScanParam().getWarnDistance());
        }else {
            // Nothing is saved for this code yet, for example after a failed first reply, so a
            // fresh request is made.
            Constants.ScanInfo.LOAD_SCAN_DATA = false;
            loadNetParams(authenticIdentificationCode, scanType);
        }
    }

    /**
     * 获取网络扫描参数
     *
     * @param authenticIdentificationCode
     * @param scanType
     */
    private void loadNetParams(String authenticIdentificationCode, ScanType scanType) {
        // The request body combines the code with device and app identity from Constants. It goes
        // to the scan/params path of the service URL stored under "scan_service_url".
        CodeInfo param = new CodeInfo();
        param.setCode(authenticIdentificationCode);
        param.setImei(Constants.PhoneInfo.imei);
        param.setBrand(Constants.PhoneInfo.brand);
        param.setModel(Constants.PhoneInfo.model);
        param.setOsVersion(Constants.PhoneInfo.osVersion);
        param.setAuthKey(Constants.AppInfo.sunkey);
        param.setSdkVersion(Constants.AppInfo.sdkversion);
        param.setOsType(Constants.PhoneInfo.ostype);
        String serviceUrl = SpUtil.getString(ConfigManager.getInstance().getContext(), "scan_service_url", "");
        Observable<Response<ResponseBody>> scanBaseParams = mRetrofitManage.createService(serviceUrl).postJsonNet("scan/params", param);
        mNetObserver = new NetObserver(new NetCallback() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onResponse(String result) {
                LogUtil.e(TAG, result);
                // A reply that does not parse into an object is treated as a server fault and
                // reported as REQUEST_FAIL.
                ParamResponse response = JSON.parseObject(result, ParamResponse.class);
                if (response == null) {
                    Constants.ScanInfo.LOAD_SCAN_DATA = false;
                    decodeStateCallBack(OnScanListener.REQUEST_FAIL, "服务端异常，请联系技术支持", scanType);
                    return;
                }
                // Only a normal result code with non-empty data applies and saves parameters. A
                // normal code with empty data changes nothing and reports nothing, leaving
                // LOAD_SCAN_DATA false.
                if (response.getResultCode().equals(ScanCodeState.NORMAL.value)) {
                    String data = response.getData();
                    if (!TextUtils.isEmpty(data)) {
                        Data paramData = JSON.parseObject(data, Data.class);
                        Constants.ScanInfo.MAX_DOT_SIZE = paramData.getScanParam().getDotSize();
                        Constants.ScanInfo.MAX_SIZE = paramData.getScanParam().getWarnDistance();
                        Constants.ScanInfo.MIN_SIZE = paramData.getScanParam().getMaxDistance();
                        Constants.ScanInfo.PIC_QUALITY = paramData.getScanParam().getPicQuality();
                        Constants.ScanInfo.LOAD_SCAN_DATA = true;
                        ScanParam scanParam = SDKManager.getInstance().getServerAuthParam();
                        scanParam.setDotSize(paramData.getScanParam().getDotSize());
                        scanParam.setPicQuality(paramData.getScanParam().getPicQuality());
                        scanParam.setMaxDistance(paramData.getScanParam().getMaxDistance());
                        scanParam.setWarnDistance(paramData.getScanParam().getWarnDistance());
                        // The save comes after the values are applied. It is what lets a later
                        // getScanParams for this code use loadLocalParams without a request.
                        SpUtil.putString(ConfigManager.getInstance().getContext(), authenticIdentificationCode + "scan_params_key", data);
                    }
                } else {
                    Constants.ScanInfo.LOAD_SCAN_DATA = false;
                    decodeStateCallBack(OnScanListener.REQUEST_FAIL, response.getMessage(), scanType);
                }
            }

            @Override
            public void onError(Throwable e) {
                e.printStackTrace();
                // Transport errors report REQUEST_FAIL and leave LOAD_SCAN_DATA as cleared before
                // the request.
                decodeStateCallBack(OnScanListener.REQUEST_FAIL, "网络异常", scanType);
            }

        });
        // The request starts only when this subscription is made.
        scanBaseParams.subscribe(mNetObserver);
    }

    /**
     * @param returnCode
     * @param resultString
     * @param scanType
     */
    private void decodeStateCallBack(int returnCode, String resultString, ScanType scanType) {
        // The failure is dropped when either the decoder or the scan type is null. Otherwise
        // pauseScan runs first, then notifyResultCode receives the code, the message and the scan
        // type's int value.
        if (null != mImageDecode && scanType != null) {
            mImageDecode.pauseScan();
            mImageDecode.notifyResultCode(returnCode, resultString, scanType.getValue());
        }
    }

}
