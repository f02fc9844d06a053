/*
 * Caches one Retrofit for the most recent base URL and turns it into RetrofitService proxies. That
 * Retrofit uses the shared NetClinet OkHttpClient, fastjson conversion and RxJava2 call adapting.
 * recycle drops the cache, so the next createService builds afresh.
 */
package com.priberio.lib.net;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.lib.CommonCore;
import com.priberio.lib.net.clinet.NetClinet;
import com.priberio.lib.net.retrofit.RetrofitService;
import com.priberio.lib.net.retrofit.converter.FastJsonConverterFactory;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

@NotProguard
public class RetrofitManage {
    public static String BASE_URL = CommonCore.getScanServerHost();
    private Retrofit retrofit;

    private Retrofit createRetrofit(String scanUrl) {
        // Compared as text with the cached instance's HttpUrl string, so a URL written differently
        // from OkHttp's normalized form, such as one without the trailing slash, rebuilds on every
        // call.
        if (retrofit == null || !scanUrl.equals(retrofit.baseUrl().toString())) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(scanUrl)
                    .client(NetClinet.getInstance())
                    .addConverterFactory(FastJsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    public RetrofitService createService(String scanUrl) {
        return createRetrofit(scanUrl).create(RetrofitService.class);
    }

    public void recycle() {
        retrofit = null;
    }
}
