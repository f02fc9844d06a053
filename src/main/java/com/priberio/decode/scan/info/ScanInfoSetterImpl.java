/*
 * Each setter first writes the values into the static holders in decode.data.info, then hands them
 * on to its own AdditionMessageManage. The location setter builds a new ScanLocationInfo for this,
 * and the app info goes only to the manager.
 */
package com.priberio.decode.scan.info;

import com.priberio.decode.data.info.DeviceInfo;
import com.priberio.decode.data.info.LocationInfo;
import com.priberio.decode.data.info.UserInfo;
import com.priberio.decode.scan.addition.AdditionMessageManage;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;

/**
 * Keeps the details in the older SDK's holders (decode.data.info, read by ScanCodeActivity for
 * the links it opens) and hands them on to the scan constants through AdditionMessageManage.
 */
public class ScanInfoSetterImpl implements ScanInfoSetter {

    /**
     * Created once per instance, so every setter call on this object goes to the same manager.
     */
    private final AdditionMessageManage messageManage = new AdditionMessageManage();

    @Override
    public void setLocationDetails(double longitude, double latitude, String addressDetail) {
        LocationInfo.longitude = longitude;
        LocationInfo.latitude = latitude;
        // Only longitude, latitude and the address are filled; coordinate type, country, province,
        // city and district stay null in what the manager receives.
        ScanLocationInfo info = new ScanLocationInfo();
        info.setLongitude(longitude);
        info.setLatitude(latitude);
        info.setDetailAddress(addressDetail);
        messageManage.setLocationDetails(info);
    }

    @Override
    public void setUserName(String userName) {
        UserInfo.userName = userName;
        messageManage.setUserName(userName);
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {
        // The app info is only handed on, with no copy kept in the static holders.
        messageManage.setAppInfo(appInfo);
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo) {
        // Reads three getters from phoneInfo, so a null argument fails here before anything is
        // handed to the manager.
        DeviceInfo.model = phoneInfo.getModel();
        DeviceInfo.imei = phoneInfo.getImei();
        DeviceInfo.osVersion = phoneInfo.getOsVersion();
        messageManage.setPhoneInfo(phoneInfo);
    }
}
