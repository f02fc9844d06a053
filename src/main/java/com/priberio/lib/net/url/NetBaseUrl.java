package com.priberio.lib.net.url;

import com.priberio.lib.CommonCore;

/**
 * 服务器地址: the scan service's base URL (from the native CommonCore) and the IM server's HTTP base
 * URL; both can be changed at run time from the debug dialog.
 */
public class NetBaseUrl {

    /**
     * 扫码服务地址, e.g. "http://host:port/"; SDKManager posts "scan-service/sdk/verify" to it.
     */
    public static String BaseUrl = CommonCore.getScanServerHost();

    /**
     * IM 服务器 HTTP 地址
     */
    private static String IMBaseUrl = System.getProperty("priberio.imBaseUrl", "http://im.chat-host.example/");

    public static String getBaseUrl() {
        return BaseUrl;
    }

    public static void setBaseURL(String baseUrl) {
        BaseUrl = withSlash(baseUrl);
    }

    public static String getImServerIp() {
        return IMBaseUrl;
    }

    public static void setIMBaseUrl(String imBaseUrl) {
        IMBaseUrl = withSlash(imBaseUrl);
    }

    /**
     * The scan server's address for the decode statistics upload (decodeinfos/insert).
     */
    public static String getNoDefaultIpFile() {
        // Same value as getBaseUrl, including changes made through setBaseURL.
        return BaseUrl;
    }

    // Retrofit needs a base URL that ends in "/".
    private static String withSlash(String url) {
        return url.endsWith("/") ? url : url + "/";
    }
}
