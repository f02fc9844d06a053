/*
 * Holds the preference key names for settings, one String per setting, on a single lazily created
 * instance. Callers read a field and pass it to storage helpers, as SettingManager does with
 * cameraAutoFocusTime.
 */
package com.priberio.decode.network;

/**
 * 设置文件
 */
public class SettingKeys {
    // 1. message
    public String settingsMessageAudio = "settings_message_audio";
    /**
     * The _Boolean and _boolean suffixes are part of the stored key text. Changing any value here
     * makes data saved under the old key unreachable.
     */
    public String recevierNewMsgNotion = "Recevier_New_Msg_Notion_Checkbox_Boolean";
    public String soundNotionCheckbox = "Sound_Notion_Checkbox_Boolean";
    public String vibrationNotionCheckbox = "Vibration_Notion_Checkbox_Boolean";
    public String friendDycCheckbox = "Friend_Dyc_Checkbox_Boolean";
    public String notDisturbModelCheckbox = "not_disturb_model_checkbox_Boolean";
    /**
     * The quiet-hours window is stored as four separate keys: start hour, start minute, end hour
     * and end minute.
     */
    public String startTimeHour = "start_time_hour";
    public String startTimeMinute = "start_time_minute";
    public String endTimeHour = "end_time_hour";
    public String endTimeMinute = "end_time_minute";

    // 2.privacy
    public String needVerifyCheckbox = "need_verify_checkbox_boolean";
    public String privateBlacklistCheckbox = "private_blacklist_checkbox_boolean";
    public String needAccountSearchCheckbox = "need_account_search_checkbox_boolean";
    public String needMailSearchCheckbox = "need_mail_search_checkbox_boolean";

    //3.frienddyc
    public String networkOfFriendDycUpdata = "network_of_friend_dyc_updata";

    //4.newest friends dynamic
    public String newestFriendsDynamicFlag="newestFriendsDynamicFlag";

    //5.guide
    public String isGuideShowFlag = "isGuideShowFlag";

    //6.电话绑定
    public String isBaundTelPhone = "isBaundTelPhone";
    public String isBaundTelPhoneFlag = "isBaundTelPhoneFlag";

    //7.电话列表
    public String isTelPhoneListFlag = "isTelPhoneListFlag";

    //8.camera auto focus time
    public String cameraAutoFocusTime = "cameraAutoFocusTime";

    //9.float ball position
    public String floatBallPosition = "floatBallPosition";

    //10.newFriendsUnreadNum
    public String newFriendsUnreadNum="newFriendsUnreadNum";
    /**
     * The private constructor means getInstance's shared object is the only instance, so every
     * caller reads the same field values.
     */
    private SettingKeys() {
    }

    public static SettingKeys getInstance() {
        return SettingsKeysHolder.instance;
    }

    /**
     * JVM class initialization builds the instance the first time getInstance touches this holder.
     * This happens exactly once, even when several threads call getInstance.
     */
    private static class SettingsKeysHolder {
        public static SettingKeys instance = new SettingKeys();
    }
}
