/*
 * Retrofit interface whose POST target is the @Url argument, resolved against the base URL of the
 * Retrofit that built it. Each call emits the raw Response, so callers see both status and body.
 * Bodies go through the configured converter; postFormNet sends params as form fields with
 * caller-supplied headers.
 */
package com.priberio.lib.net.retrofit;

import java.util.Map;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.HeaderMap;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The POST calls the app makes; the path is relative to the base URL the service was made for.
 */
public interface RetrofitService {

    @POST
    Observable<Response<ResponseBody>> postNet(@Url String url, @Body Object body);

    @Headers({"Content-Type: application/json;charset=UTF-8", "Accept: application/json"})
    @POST
    Observable<Response<ResponseBody>> postJsonNet(@Url String url, @Body Object body);

    @POST
    Observable<Response<ResponseBody>> postJsonNet(@Url String url, @HeaderMap Map<String, Object> headers, @Body Object body);

    @FormUrlEncoded
    @POST
    Observable<Response<ResponseBody>> postFormNet(@Url String url, @HeaderMap Map<String, Object> headers, @FieldMap Map<String, Object> params);
}
