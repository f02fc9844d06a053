package com.priberio.lib.net.url;

/**
 * 接口路径, relative to the IM server's HTTP base URL (NetBaseUrl.getImServerIp()).
 */
public class NetApi {

    /**
     * No leading slash, so each path resolves under the base URL's own path instead of the host
     * root.
     */
    public static class SDK {
        /** 查询设备 uuid 是否已绑定用户 */
        public static final String CHECK_UUID_IS_BIND_URL = "api/user/checkUuidIsBind";
        /** 用户与设备 uuid 绑定 */
        public static final String BIND_USER_WITH_UID_URL = "api/user/bindUserWithUuid";
        /** 重置密码 */
        public static final String RESET_PASSWORD_URL = "api/user/resetPassword";
        /** 修改密码 (form) */
        public static final String UPDATE_PASSWORD_URL = "api/user/updatePassword";
    }
}
