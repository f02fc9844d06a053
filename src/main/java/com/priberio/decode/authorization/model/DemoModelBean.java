/*
 * Maps the verify reply into nested plain holders: the top level has a result code and message,
 * data holds the range and service address, and cameraParam holds the camera settings. Every value
 * is text and each setter stores its input unchanged.
 */
package com.priberio.decode.authorization.model;

/**
 * SDK 授权验证返回; resultCode "0" means authorized
 */
public class DemoModelBean {
    /**
     * A string, so the authorized case "0" must be tested with equals and not as a number; it is
     * null if the reply had no such field.
     */
    private String resultCode;
    private String message;
    /**
     * May be null when the reply carries no data, so callers must check it before reading range or
     * cameraParam.
     */
    private DataBean data;

    public String getResultCode() {
        return resultCode;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * 授权结果: range "0"/"1" carry the scan service URL
     */
    public static class DataBean {
        /**
         * Text as well; the comparison with "0" or "1" must be done on strings.
         */
        private String range;
        private String scanServiceUrl;
        /**
         * Null when the reply sends no camera settings, even if data itself is present.
         */
        private CameraParamBean cameraParam;

        public String getRange() {
            return range;
        }

        public void setRange(String range) {
            this.range = range;
        }

        public String getScanServiceUrl() {
            return scanServiceUrl;
        }

        public void setScanServiceUrl(String scanServiceUrl) {
            this.scanServiceUrl = scanServiceUrl;
        }

        public CameraParamBean getCameraParam() {
            return cameraParam;
        }

        public void setCameraParam(CameraParamBean cameraParam) {
            this.cameraParam = cameraParam;
        }

        /**
         * 服务端下发的相机参数
         */
        public static class CameraParamBean {
            /**
             * All four settings are strings, so the zoom and preview width and height must be
             * parsed before use, and parsing fails on null or non-numeric text.
             */
            private String cameraTypeNew;
            private String cameraZoomNew;
            private String previewSizeWidth;
            private String previewSizeHeight;

            public String getCameraTypeNew() {
                return cameraTypeNew;
            }

            public void setCameraTypeNew(String cameraTypeNew) {
                this.cameraTypeNew = cameraTypeNew;
            }

            public String getCameraZoomNew() {
                return cameraZoomNew;
            }

            public void setCameraZoomNew(String cameraZoomNew) {
                this.cameraZoomNew = cameraZoomNew;
            }

            public String getPreviewSizeWidth() {
                return previewSizeWidth;
            }

            public void setPreviewSizeWidth(String previewSizeWidth) {
                this.previewSizeWidth = previewSizeWidth;
            }

            public String getPreviewSizeHeight() {
                return previewSizeHeight;
            }

            public void setPreviewSizeHeight(String previewSizeHeight) {
                this.previewSizeHeight = previewSizeHeight;
            }
        }
    }
}
