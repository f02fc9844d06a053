/*
 * Creates, on first request, the single OkHttpClient that callers share: 15 s connect timeout, 30
 * s read and write timeouts.
 */
package com.priberio.lib.net.clinet;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient that lib.net's Retrofit instances share.
 */
public class NetClinet {

    /**
     * Volatile so the double-checked creation in getInstance hands a fully built client to other
     * threads.
     */
    private static volatile OkHttpClient okHttpClient;

    public static OkHttpClient getInstance() {
        if (okHttpClient == null) {
            synchronized (NetClinet.class) {
                if (okHttpClient == null) {
                    okHttpClient = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(30, TimeUnit.SECONDS)
                            .build();
                }
            }
        }
        return okHttpClient;
    }
}
