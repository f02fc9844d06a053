package com.priberio.lib.net.interceptor.logging;

/**
 * How much of each request and response LoggingInterceptor writes.
 */
public enum Level {
    NONE,
    /**
     * Request method and URL, then status, URL and elapsed ms.
     */
    BASIC,
    /**
     * HEADERS adds request and response headers; BODY also adds up to 64 KB of the response body.
     */
    HEADERS,
    BODY
}
