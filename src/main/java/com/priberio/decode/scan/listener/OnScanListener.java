/*
 * Defines the callback interface a scan host implements, plus the int codes carried in
 * ScanResult.state or passed as result codes. ResultHandler compares state against QRCODE_SUCCESS,
 * QCCODE_SUCCESS and QCCODE_LOADED to choose onScanQr, onScanPriberio or onError. The 10001-plus
 * values report mode, network, key and request problems; ScanParamResultDispose sends REQUEST_FAIL
 * on failed parameter loads.
 */
package com.priberio.decode.scan.listener;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.scan.result.ScanResult;

/**
 * 描述： 扫描结果回调监听
 */
@NotProguard
public interface OnScanListener {
    /**
     * Success state for the non-QR decode path; ResultHandler routes it to onScanPriberio.
     */
    int QCCODE_SUCCESS = 0;
    /**
     * 二维码链接识别成功
     */
    int QRCODE_SUCCESS = 1;
    /**
     * ResultHandler sends this state to onError, the same as any other non-success state on the
     * non-QR path.
     */
    int QCCODE_LOADED = 2;

    /**
     * 未加载二维码原求库
     */
    int QCCODE_UNLOADED = 3;

    /**
     * 用户登录失败
     */
    int FAIL = -1;
    /**
     * 当前是复制模式，请设置为连拍模式，或者非复制模式
     */
    int SCAN_MODE_ERROR = 10001;
    /**
     * 没有检测到可用网络，请检测网络连接
     */
    int NO_NETWORK_EXCEPTION = 10002;
    /**
     * 暂未录入公司信息或者该身份号已挂失，请联系管理员检测
     */
    int PRIBERIO_KEY_ERROR = 10003;
    /**
     * 定位异常
     */
    int LOCATION_ERROR = 10004;
    /**
     * 检测扫描模式异常，请设置为复制模式，拍照模式，或者视频模式
     */
    int SCAN_MODE_EXCEPTION = 10005;
    /**
     * 扫描复制解析返回结果异常
     */
    int SCAN_RESULT_EXCEPTION = 10006;
    /**
     * 扫描编码错误，请联系公司相关人员
     */
    int SCAN_RESULT_CODECOPY = 10007;
    /**
     * SDK测试信息返回
     */
    int TEST_INFO = 10008;

    /**
     * 网络请求不正常
     */
    int REQUEST_FAIL = 10009;

    /**
     * 网络连接正常
     */
    int NETWORK_CONNECTED = 10010;
    /**
     * 网络分发码正常
     */
    int PRIBERIO_KEY_SUC = 10011;

    /**
     * 正确结果回调
     *
     * @param resultInfo
     */
    void onScanPriberio(ScanResult resultInfo);

    /**
     * 二维码结果回调
     *
     * @param resultInfo
     */
    void onScanQr(ScanResult resultInfo);

    /**
     * 错误结果回调
     */
    public void onError(ScanResult error);

    /**
     * 防伪码识别中回调（鉴伪模式下每帧读到码时）
     *
     * @param resultInfo
     */
    void onAuthenticProgressing(ScanResult resultInfo);


}
