package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one fix, filled by the stand-in
 * LocationClient from an android.location.Location and, when asked for, Android's Geocoder.
 * Coordinates are those Android gives (coorType "wgs84"). Called members only.
 */
public class BDLocation {

    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkException = 63;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    /** The address parts of a fix. */
    public static class Address {
        public String address;
        public String countryCode;
        public String country;
        public String province;
        public String city;
        public String cityCode;
        public String district;
        public String street;
    }

    String time;
    int locType = TypeCriteriaException;
    double latitude;
    double longitude;
    float radius;
    float speed;
    float direction = -1;
    double altitude;
    boolean hasAltitude;
    int satelliteNumber = -1;
    /**
     * Always wgs84 in this stub, with no conversion. The Baidu SDK returns the coordinate type
     * named in its option.
     */
    String coorType = "wgs84";
    String locationDescribe;
    final Address address = new Address();
    final List<Poi> poiList = new ArrayList<>();

    public String getTime() {
        return time;
    }

    public int getLocType() {
        return locType;
    }

    public String getLocTypeDescription() {
        switch (locType) {
            case TypeGpsLocation:
                return "GPS location successful";
            case TypeNetWorkLocation:
                return "network location successful";
            case TypeOffLineLocation:
                return "offline location successful";
            case TypeNetWorkException:
                return "network exception";
            default:
                return "no location provider available";
        }
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public float getRadius() {
        return radius;
    }

    public String getCountryCode() {
        return address.countryCode;
    }

    public String getCountry() {
        return address.country;
    }

    public String getProvince() {
        return address.province;
    }

    public String getCityCode() {
        return address.cityCode;
    }

    public String getCity() {
        return address.city;
    }

    public String getDistrict() {
        return address.district;
    }

    public String getStreet() {
        return address.street;
    }

    public String getAddrStr() {
        return address.address;
    }

    public Address getAddress() {
        return address;
    }

    /** 0 unknown: Android's location service does not tell indoors from outdoors. */
    public int getUserIndoorState() {
        return 0;
    }

    public float getDirection() {
        return direction;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }

    public List<Poi> getPoiList() {
        return poiList;
    }

    public float getSpeed() {
        return speed;
    }

    public int getSatelliteNumber() {
        return satelliteNumber;
    }

    public double getAltitude() {
        return altitude;
    }

    public boolean hasAltitude() {
        return hasAltitude;
    }

    /** 1 good, 2 medium, 3 poor, by the fix's accuracy radius; 0 when the fix is not from GPS. */
    public int getGpsAccuracyStatus() {
        if (locType != TypeGpsLocation) return 0;
        return radius <= 20 ? 1 : radius <= 100 ? 2 : 3;
    }

    /** Android's location service does not name the mobile operator of a fix. */
    public int getOperators() {
        return 0;
    }

    public String getCoorType() {
        return coorType;
    }
}
