/*
 * Background job that reports a scanned code, with location and device fields, to the scan URL and
 * passes the parsed reply to the callback as a Bundle. The caller sets callback, code and
 * priberioKey before run. A null or empty reply gives a Bundle whose "code" is "0". A JSON reply
 * has its code, msg, erpip and point copied into the Bundle when present.
 */
package com.priberio.decode.network;

import android.os.Bundle;

import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.log.SdkLog;

import org.json.JSONException;
import org.json.JSONObject;

final class SendCodeTask implements Runnable {
    HttpDataAsynHelper.Callback callback;
    String code;
    String priberioKey;

    @Override
    public void run() {
        Bundle bundle = new Bundle();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("code", code);
            jsonObject.put("suntechkey", priberioKey);
            // A coordinate of -1 means unknown and is sent as an empty string.
            jsonObject.put(
                    "lon",
                    Constants.sScanLocationInfo.getLongitude() == -1 ? ""
                            : Constants.sScanLocationInfo
                            .getLongitude());
            jsonObject.put(
                    "lat",
                    Constants.sScanLocationInfo.getLatitude() == -1 ? ""
                            : Constants.sScanLocationInfo
                            .getLatitude());
            jsonObject.put("model", Constants.PhoneInfo.model);
            jsonObject.put("imei", Constants.PhoneInfo.imei);
            // userid is always "-1" here, whereas the other requests read
            // Constants.AppInfo.userName.
            jsonObject.put("userid",
                    "-1");
            String params = jsonObject.toString();
            SdkLog.i(HttpDataAsynHelper.TAG,
                    "sendCodeInformation  parms:" + params);
            String resultString = HttpDataHleper
                    .sendCodeInformation(params);
            SdkLog.i(HttpDataAsynHelper.TAG, "resultString:"
                    + resultString);
            if (resultString == null || resultString.length() == 0) {
                bundle.putSerializable("code", "0");
            } else {
                // A reply that is not valid JSON leaves the Bundle empty, and the callback below
                // still receives that empty Bundle.
                try {
                    JSONObject resultJson = new JSONObject(resultString);
                    if (!resultJson.isNull("code")) {
                        bundle.putSerializable("code", resultJson.getString("code"));
                    }
                    if (!resultJson.isNull("msg")) {
                        bundle.putSerializable("msg", resultJson.getString("msg"));
                    }
                    if (!resultJson.isNull("erpip")) {
                        bundle.putSerializable("erpip", resultJson.getString("erpip"));
                    }
                    if (!resultJson.isNull("point")) {
                        bundle.putSerializable("point",
                                resultJson.getString("point"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // If an exception was thrown earlier, including while building the request JSON,
            // control jumps to the outer catch and the callback is never called.
            callback.onBundleResult(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
