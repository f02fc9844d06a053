/*
 * Carries the values of one SDK verify request as plain text properties. Each field is null until
 * its setter is called, and no setter checks or converts its input, so any field the caller does
 * not set stays null.
 */
package com.priberio.decode.authorization.model;

/**
 * SDK 授权验证请求 (scan-service/sdk/verify)
 */
public class DemoModel {
    /**
     * All seven values are kept as strings, including the version and identifier fields, so a
     * caller must format them as text before setting them.
     */
    private String bundleId;
    private String authKey;
    private String imei;
    private String model;
    private String osType;
    private String sdkVersion;
    private String osVersion;

    public String getBundleId() {
        return bundleId;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }
}
