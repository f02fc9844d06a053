/*
 * Collects every value of one code upload as text: the code itself, when and how it was scanned,
 * where the phone was, the phone and app details, the caller's key and user, and the language.
 * Each field is null until set and each setter stores its argument unchanged, so the body only
 * contains what the caller filled in. Numbers such as coordinates and the timestamp must be
 * converted to strings by the caller.
 */
package com.priberio.decode.code.model;

/**
 * 码信息: the body posted to decode/qcc and scan/params (all values as text).
 */
public class CodeInfo {
    /**
     * The scanned code as text; nothing here checks its format or length.
     */
    private String code;
    /**
     * Held as text, so a millisecond time such as 1700000000000 must be turned into the string
     * "1700000000000" before it is set.
     */
    private String timestamp;
    private String scanType;
    private String counterfeit;
    private String addr;
    /**
     * Latitude and longitude are strings here, unlike the double values in ScanLocationInfo, so
     * they must be converted when copied across.
     */
    private String lat;
    private String lon;
    /**
     * Stored as given, with no check on which coordinate system the text names.
     */
    private String coordType;
    private String country;
    private String province;
    private String city;
    private String district;
    private String imei;
    private String brand;
    private String model;
    private String osVersion;
    /**
     * The field name is spelled as it is, so the getter and setter are getPackgename and
     * setPackgename.
     */
    private String packgename;
    private String authKey;
    private String sdkVersion;
    private String osType;
    /**
     * userid and userId are two separate fields that differ only in case; setting one leaves the
     * other null, so a caller that needs both in the body must set each.
     */
    private String userid;
    private String userId;
    /**
     * Free text, with no link to the ScanType enum values in this class.
     */
    private String codeType;
    private String lang;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getScanType() {
        return scanType;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public String getCounterfeit() {
        return counterfeit;
    }

    public void setCounterfeit(String counterfeit) {
        this.counterfeit = counterfeit;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getCoordType() {
        return coordType;
    }

    public void setCoordType(String coordType) {
        this.coordType = coordType;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getPackgename() {
        return packgename;
    }

    public void setPackgename(String packgename) {
        this.packgename = packgename;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public String getOsType() {
        return osType;
    }

    public void setOsType(String osType) {
        this.osType = osType;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
