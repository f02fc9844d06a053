/*
 * Provides one shared SettingManager that stores and reads the camera auto-focus time as an int
 * setting through PreUtils. The key name comes from SettingKeys.
 */
package com.priberio.decode.network;

import android.content.Context;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.PreUtils;

/**
 * 设置文件
 */
@NotProguard
public class SettingManager {
    private static final String TAG = SettingManager.class.getSimpleName();

    private SettingManager() {

    }

    @NotProguard
    public static SettingManager getInstance() {
        return SettingManagerHolder.instance;
    }

    @NotProguard
    public void loadDefaultSettings() {
        if(Constants.mContext == null){
            return;
        }

    }

    /**
     * The setter and getter take an explicit Context rather than Constants.mContext. For an unset
     * key, the getter returns whatever PreUtils.getSettingIntValue yields.
     */
    public void setFocusTimeData(int focusTimeData,Context context) {
        PreUtils.setSettingIntValue(context, SettingKeys.getInstance().cameraAutoFocusTime,
                focusTimeData);
    }

    public int getFocusTimeData(Context context) {
        return PreUtils.getSettingIntValue(context, SettingKeys.getInstance().cameraAutoFocusTime);
    }

    /**
     * The holder class delays creating the SettingManager until the first getInstance call.
     */
    @NotProguard
    private static class SettingManagerHolder {
        public static SettingManager instance = new SettingManager();
    }
}
