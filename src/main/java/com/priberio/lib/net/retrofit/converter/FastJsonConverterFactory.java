package com.priberio.lib.net.retrofit.converter;

import com.alibaba.fastjson.support.retrofit.Retrofit2ConverterFactory;

import retrofit2.Converter;

/**
 * Request and response bodies as JSON through fastjson (its own Retrofit converter).
 */
public class FastJsonConverterFactory {

    public static Converter.Factory create() {
        // A new factory on each call; RetrofitManage asks for one per Retrofit it builds.
        return Retrofit2ConverterFactory.create();
    }
}
