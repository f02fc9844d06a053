/*
 * Maps the code query reply: a result code and message at the top, with data holding a result page
 * URL and a nested group of scan parameters. Every value is text and is stored unchanged by its
 * setter.
 */
package com.priberio.decode.authorization.model;

/**
 * 码查询返回 (decode/qcc); resultCode "0" carries data
 */
public class lzymsuyuanjianweiBean {
    /**
     * Compared as a string; only the "0" case is documented to carry data.
     */
    private String resultCode;
    private String message;
    /**
     * Can be null, for example when the result code is not "0", so it must be checked before use.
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
     * 查询结果: the result page URL and the scan parameters
     */
    public static class DataBean {
        /**
         * The result page address, stored as given with no checks on its form.
         */
        private String url;
        /**
         * Null when the reply has no scan parameters, independent of url.
         */
        private ScanParamBean scanParam;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public ScanParamBean getScanParam() {
            return scanParam;
        }

        public void setScanParam(ScanParamBean scanParam) {
            this.scanParam = scanParam;
        }

        /**
         * 扫码参数 (text values)
         */
        public static class ScanParamBean {
            /**
             * All five parameters are strings, including the distances and sizes, so each must be
             * parsed before any numeric use; null or non-numeric text will not parse.
             */
            private String cameraType;
            private String dotSize;
            private String maxDistance;
            private String picQuality;
            private String warnDistance;

            public String getCameraType() {
                return cameraType;
            }

            public void setCameraType(String cameraType) {
                this.cameraType = cameraType;
            }

            public String getDotSize() {
                return dotSize;
            }

            public void setDotSize(String dotSize) {
                this.dotSize = dotSize;
            }

            public String getMaxDistance() {
                return maxDistance;
            }

            public void setMaxDistance(String maxDistance) {
                this.maxDistance = maxDistance;
            }

            public String getPicQuality() {
                return picQuality;
            }

            public void setPicQuality(String picQuality) {
                this.picQuality = picQuality;
            }

            public String getWarnDistance() {
                return warnDistance;
            }

            public void setWarnDistance(String warnDistance) {
                this.warnDistance = warnDistance;
            }
        }
    }
}
