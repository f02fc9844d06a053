/*
 * Models the reply to the version check: a success flag, a result code, a timestamp string and a
 * DataBean that describes the published app version. No setter or constructor in this class
 * assigns these fields. VersionUpgradeManager reads data only when isSuccess returns true.
 */
package com.priberio.lzwc.entities;

public class VersionUpgradeResponse{

    private DataBean data;
    private String dateTime;
    private String resultCode;
    private boolean success;

    public DataBean getData() {
        return data;
    }

    public String getDateTime() {
        return dateTime;
    }

    public String getResultCode() {
        return resultCode;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Only five of DataBean's fields have getters. VersionUpgradeManager compares getAppVersion
     * with the installed version and passes the whole bean to its listeners.
     */
    public static class DataBean {
        private String appPackageId;
        private String appVersion;
        private String createBy;
        private String createDate;
        private String developer;
        private String dlUrl;
        private String fileSize;
        private int forceUpdate;
        private String id;
        private int online;
        private int osType;
        private String pubTime;
        private int pubType;
        private String remarks;
        private int timeUpdateStatus;
        private String updateBy;
        private String updateDate;
        private String updateDesc;

        public String getAppVersion() {
            return appVersion;
        }

        public String getDlUrl() {
            return dlUrl;
        }

        /**
         * forceUpdate is an int flag, and nothing here interprets its values.
         */
        public int getForceUpdate() {
            return forceUpdate;
        }

        public String getId() {
            return id;
        }

        public String getUpdateDesc() {
            return updateDesc;
        }
    }
}
