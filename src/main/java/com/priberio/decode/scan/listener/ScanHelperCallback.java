package com.priberio.decode.scan.listener;

import com.priberio.decode.annotation.NotProguard;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 描述：  扫描过程回调
 */
public interface ScanHelperCallback {

    /**
     * 评分回调
     *
     * @param score 评分
     */
    @NotProguard
    void onPicScoreCallback(int score);

    /**
     * 光线回调 ,具体对应的值查看{@link ScanHelperCallback.LightState}
     *
     * @param state 光线状态
     */
    @NotProguard
    void onLightSuggestion(@LightState int state);


    /**
     * @param x      0-255
     * @param y      0-255
     * @param width  px
     * @param height px
     * @param angle  0-90
     * @param array  待定
     */
    @NotProguard
    void onCodeAreaPositionCallback(int x, int y, int width, int height, int angle, int[][] array);

    /**
     * 移动建议,具体对应的值查看{@link DistanceState}
     *
     * @param state 0 合适，1 太近或者靠近，2 太远或者远离
     */
    @NotProguard
    void onDistanceWarning(@DistanceState int state);

    /**
     * 识别到码（结果处理前）
     *
     * @param code       码值
     * @param cameraFlag 1 Camera1，2 Camera2
     * @param scanMode   扫码模式
     */
    @NotProguard
    void onTraceSuccessCallback(String code, int cameraFlag, int scanMode);

    /**
     * 已识别的码未得到结果，解码恢复
     */
    @NotProguard
    void onTraceFailureCallback();

    /**
     * 鉴伪成功
     *
     * @param cameraFlag 1 Camera1，2 Camera2
     * @param scanMode   扫码模式
     */
    @NotProguard
    void onAuthenticSuccessCallback(int cameraFlag, int scanMode);

    /**
     * SOURCE retention means these values are checked only at compile time; at runtime callers
     * receive plain ints, so out-of-range values are not rejected.
     */
    @Retention(RetentionPolicy.SOURCE)
    @NotProguard
    @interface LightState {
        /**
         * 光线正常
         */
        int IDLE = 0;
        /**
         * 请求打开闪光灯
         */
        int FLASH_REQUEST = 1;
        /**
         * 光线过曝
         */
        int OVEREXPOSED = 2;
    }

    /**
     * 定义状态值
     */
    @Retention(RetentionPolicy.SOURCE)
    @NotProguard
    @interface DistanceState {

        /**
         * 距离合适
         */
        int IDLE = 0;
        /**
         * 太近或者靠近
         */
        int DISTANCE_TO_CLOSE = 1;

        /**
         * 太远或者远离
         */
        int DISTANCE_TO_FAR = 2;
    }

}
