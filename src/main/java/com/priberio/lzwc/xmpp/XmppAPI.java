/*
 * Holds the server settings that XmppConnectionManager.initConfig reads when it builds the
 * connection configuration.
 */
package com.priberio.lzwc.xmpp;

public class XmppAPI {

    private static final String IM_DOMAIN = "localhost";
    private static final String IM_SERVER_IP = "im.chat-host.example";
    private static final String IM_RESOUCES = "appclient";
    private static final int IM_SERVER_PORT = 5222;

    public static String getImDomain() {
        return IM_DOMAIN;
    }
    public static String getImServerIP() {
        // When the JVM system property priberio.xmppHost is set, it overrides the built-in host.
        return System.getProperty("priberio.xmppHost", IM_SERVER_IP);
    }
    public static String getImResouces() {
        return IM_RESOUCES;
    }
    public static int getImServerPort() {
        // Integer.getInteger falls back to 5222 when priberio.xmppPort is unset or is not a valid
        // integer.
        return Integer.getInteger("priberio.xmppPort", IM_SERVER_PORT);
    }
}
