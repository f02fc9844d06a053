/*
 * Writes scan metadata into static fields of Constants and CameraConfiguration, so values set
 * through any instance apply across the whole process. App, phone, location, network and test
 * values are copied field by field. setScanInfo parses numeric strings into the scan limits and
 * picks the camera API. A private UserInfo keeps the user name so that setAppInfo can write it
 * back after replacing the other app fields.
 */
package com.priberio.decode.scan.addition;

import android.text.TextUtils;

import com.priberio.decode.camera.configuration.CameraConfiguration;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.addition.user.UserInfo;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;
import com.priberio.decode.scan.model.ScanInfo;

public class AdditionMessageManage implements AdditionScatteredMessage, ScanManage {

    // 用户信息
    private UserInfo mUserInfo = new UserInfo();

    @Override
    public void setLocationDetails(ScanLocationInfo sScanLocationInfo) {
        Constants.sScanLocationInfo = sScanLocationInfo;
    }

    @Override
    public void setUserName(String userName) {
        Constants.AppInfo.userName = userName;

        mUserInfo.setUserName(userName);
    }

    @Override
    public void setAppInfo(AppInfo appInfo) {

        Constants.AppInfo.lang = appInfo.getLang();
        Constants.AppInfo.packagename = appInfo.getPackagename();
        Constants.AppInfo.sunkey = appInfo.getSunkey();
        Constants.AppInfo.sdkversion = "4.3.2";
        // userName is read again from mUserInfo, which setUserName updates alongside the static
        // field, so setting app info does not lose an earlier user name.
        Constants.AppInfo.userName = mUserInfo.getUserName();
    }

    @Override
    public void setPhoneInfo(PhoneInfo phoneInfo) {
        Constants.PhoneInfo.brand = phoneInfo.getBrand();
        Constants.PhoneInfo.imei = phoneInfo.getImei();
        Constants.PhoneInfo.model = phoneInfo.getModel();
        Constants.PhoneInfo.ostype = phoneInfo.getOstype();
        Constants.PhoneInfo.osVersion = phoneInfo.getOsVersion();
    }

    @Override
    public void setScanInfo(ScanInfo sScanInfo) {

        // Integer.parseInt throws NumberFormatException for null or non-numeric text. Because the
        // assignments run in order, a bad min distance leaves MAX_SIZE already updated.
        Constants.ScanInfo.MAX_SIZE = Integer.parseInt(sScanInfo.getMaxDistance());
        Constants.ScanInfo.MIN_SIZE = Integer.parseInt(sScanInfo.getMinDistance());
        Constants.ScanInfo.PIC_QUALITY = Integer.parseInt(sScanInfo.getPicQuality());

        // MAX_DOT_SIZE is optional, and a null or empty value keeps the previous setting.
        if (sScanInfo.getMaxDotSize() != null && sScanInfo.getMaxDotSize().length() > 0)
            Constants.ScanInfo.MAX_DOT_SIZE = Integer.parseInt(sScanInfo.getMaxDotSize());

        if (!TextUtils.isEmpty(sScanInfo.getCameraType())) {
            // Only the exact string "2" selects Camera2. Any other non-empty value, such as "1",
            // clears the flag, while an empty or null value leaves it unchanged.
            CameraConfiguration.isUseCamera2 = "2".equals(sScanInfo.getCameraType());
        }

    }

    public void setNetState(boolean isHaveNet) {
        Constants.NetInfo.isHaveNet = isHaveNet;
    }

    public void setTestInfo(boolean isTest) {

        Constants.Test.isTest = isTest;
    }
}
