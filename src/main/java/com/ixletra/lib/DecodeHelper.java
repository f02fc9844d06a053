/*
 * Exposes one native entry point that analyses a preview frame inside a scan rectangle and hands
 * back a Result holding every value the native side reports in a single object. The native library
 * is loaded once when the class is first initialized, so the native method can only be called
 * after that load succeeds. Result is a plain holder: its constructor stores the nine values as
 * given and its getters return them, with no setters, so its contents change only through the
 * arrays it exposes.
 */
package com.ixletra.lib;

public class DecodeHelper {

    static {
        // Runs once at class initialization; if the library cannot be found, System.loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("decode-helper");
    }

    /**
     * 通过预览图像 自动检测并分析其中是否包含条码和二维码，
     * 并给出状态值、辅助点座标、码中心座标、
     * 光源建议值、距离建议值、以及重新对焦请求的结果，详见返回值定义
     * @param imageData 帧的数据
     * @param imageWidth 帧的宽度
     * @param imageHeight 帧的高度
     * @param scanRectLeft 扫描框左边
     * @param scanRectRight 扫描框右边
     * @param scanRectTop 扫描框顶边
     * @param scanRectBottom 扫描框底边
     * @param displayOrientation 显示方向
     * @param isSaveImgFlag 是否保存检测图像的标志
     * @return 预览帧分析结果
     */
    public static native Result previewImageAvailable(byte[] imageData, int imageWidth, int imageHeight, int scanRectLeft, int scanRectRight, int scanRectTop, int scanRectBottom, int displayOrientation, boolean isSaveImgFlag);

    public static class Result {
        // 检测返回的状态值
        private int statusValue;
        // 码中心X座标值
        private int codeAreaCenterX;
        // 码中心Y座标值
        private int codeAreaCenterY;
        // 辅助点二维数组
        private int[][] assistDots;
        // 闪光灯建议值
        private int flashSuggestionValue;
        // 距离警告值
        private int scanDistanceWarningValue;
        // 点位置字节数组
        private byte[] dotPositionArray;
        // 图像分值
        private int picScore;
        // 是否请求重新对焦
        private boolean refocusRequest;

        public Result(int statusValue,
                      int codeAreaCenterX,
                      int codeAreaCenterY,
                      int[][] assistDots,
                      int flashSuggestionValue,
                      int scanDistanceWarningValue,
                      byte[] dotPositionArray,
                      int picScore,
                      boolean refocusRequest) {
            this.statusValue = statusValue;
            this.codeAreaCenterX = codeAreaCenterX;
            this.codeAreaCenterY = codeAreaCenterY;
            // Both arrays are stored as passed and later returned by reference, so a caller that
            // writes into getAssistDots or getDotPositionArray changes this Result for every other
            // holder of it.
            this.assistDots = assistDots;
            this.flashSuggestionValue = flashSuggestionValue;
            this.scanDistanceWarningValue = scanDistanceWarningValue;
            this.dotPositionArray = dotPositionArray;
            this.picScore = picScore;
            this.refocusRequest = refocusRequest;
        }

        public int getStatusValue() {
            return statusValue;
        }

        public int getCodeAreaCenterX() {
            return codeAreaCenterX;
        }

        public int getCodeAreaCenterY() {
            return codeAreaCenterY;
        }

        public int[][] getAssistDots() {
            return assistDots;
        }

        public int getFlashSuggestionValue() {
            return flashSuggestionValue;
        }

        public int getScanDistanceWarningValue() {
            return scanDistanceWarningValue;
        }

        public byte[] getDotPositionArray() {
            return dotPositionArray;
        }

        public int getPicScore() {
            return picScore;
        }

        public boolean isRefocusRequest() {
            return refocusRequest;
        }
    }
}
