/*
 * Retrofit service declaring one GET call under the shared path prefix that sends caller-built
 * query parameters and emits the parsed version response.
 */
package com.priberio.lzwc.network.apis;

import com.priberio.lzwc.entities.VersionUpgradeResponse;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

public interface ManagerApi {
    String PREFIX = "QCCVAS-BIZ-MANAGER";

    @GET(PREFIX + "/appPackageInfo/checkVersionNew")
    Observable<VersionUpgradeResponse> checkVersion(@QueryMap Map<String, Object> params);
}
