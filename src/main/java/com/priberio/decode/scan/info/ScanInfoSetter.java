package com.priberio.decode.scan.info;

import com.priberio.decode.scan.model.AppInfo;
import com.priberio.decode.scan.model.PhoneInfo;

/**
 * The older SDK's way (PriberioScanManage) to hand the scan the location, user, app and phone
 * details that go with each code.
 */
public interface ScanInfoSetter {

    void setLocationDetails(double longitude, double latitude, String addressDetail);

    void setUserName(String userName);

    void setAppInfo(AppInfo appInfo);

    /**
     * The implementation reads this object's getters straight away, so phoneInfo must not be null.
     */
    void setPhoneInfo(PhoneInfo phoneInfo);
}
