/*
 * Holds one location fix, coordinates as doubles plus coordinate type and address parts as text,
 * and can be written to and rebuilt from a Parcel. writeToParcel and the Parcel constructor must
 * handle the fields in the same order, since a Parcel is read back by position. CREATOR is the
 * hook the platform uses to rebuild instances, and arrays of them, from a Parcel.
 */
package com.priberio.decode.scan.addition.location;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 扫码位置信息, sent with each scan upload.
 */
public class ScanLocationInfo implements Parcelable {
    /**
     * Coordinates default to 0.0 and every text field to null when the no-argument constructor is
     * used.
     */
    private double longitude;
    private double latitude;
    private String coordType;
    private String country;
    private String province;
    private String city;
    private String district;
    private String detailAddress;

    public ScanLocationInfo() {
    }

    // 定位结果通过本地广播 "location_info" 以 Parcelable 传递
    protected ScanLocationInfo(Parcel in) {
        // Reads back in exactly the order writeToParcel writes: two doubles, then six strings.
        // Swapping any two reads would put one field's value into another, for example longitude
        // into latitude.
        longitude = in.readDouble();
        latitude = in.readDouble();
        coordType = in.readString();
        country = in.readString();
        province = in.readString();
        city = in.readString();
        district = in.readString();
        detailAddress = in.readString();
    }

    /**
     * Parcelable requires this public static field; without it the platform cannot rebuild the
     * object from a Parcel.
     */
    public static final Creator<ScanLocationInfo> CREATOR = new Creator<ScanLocationInfo>() {
        @Override
        public ScanLocationInfo createFromParcel(Parcel in) {
            return new ScanLocationInfo(in);
        }

        @Override
        public ScanLocationInfo[] newArray(int size) {
            // Returns an array of nulls that the platform fills with its own entries.
            return new ScanLocationInfo[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format that the Parcel constructor relies on; adding a field
        // means adding it at the same position in both places.
        dest.writeDouble(longitude);
        dest.writeDouble(latitude);
        dest.writeString(coordType);
        dest.writeString(country);
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(detailAddress);
    }

    @Override
    public int describeContents() {
        // 0 says no file descriptors are written into the Parcel.
        return 0;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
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

    public String getDetailAddress() {
        return detailAddress;
    }

    public void setDetailAddress(String detailAddress) {
        this.detailAddress = detailAddress;
    }
}
