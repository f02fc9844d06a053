/*
 * Contract for passing location, user, app and phone details into the scan engine. Each setter
 * takes a single value object or string and stores it for later scans.
 */
package com.priberio.decode.scan.addition;

import com.priberio.decode.scan.addition.location.ScanLocationInfo;
import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;

public interface AdditionScatteredMessage {

    /**
     * 设置位置详细信息
     *
     * @param sScanLocationInfo
     */
    void setLocationDetails(ScanLocationInfo sScanLocationInfo);

    /**
     * 设置用户名
     *
     * @param userName
     */
    void setUserName(String userName);

    /**
     * 设置APP信息
     *
     * @param appInfo
     */
    void setAppInfo(AppInfo appInfo);

    /**
     * 设置PHONE的信息
     *
     * @param phoneInfo
     */
    void setPhoneInfo(PhoneInfo phoneInfo);

}
