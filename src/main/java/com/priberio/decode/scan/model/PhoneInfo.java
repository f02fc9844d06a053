/*
 * Holds the phone details as text, each starting as a fixed default so its getter never returns
 * null unless null is passed to a setter.
 */
package com.priberio.decode.scan.model;

/**
 * 手机信息; the fields of Constants.PhoneInfo, handed in by the app.
 */
public class PhoneInfo {
    /**
     * osVersion, imei, model and brand start as empty strings.
     */
    private String osVersion = "";
    private String imei = "";
    private String model = "";
    private String brand = "";
    /**
     * The only field with a non-empty default, "0", which stays unless setOstype replaces it.
     */
    private String ostype = "0";

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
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

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getOstype() {
        return ostype;
    }

    public void setOstype(String ostype) {
        this.ostype = ostype;
    }
}
