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
            jsonObject.put("userid",
                    "-1");
            String parms = jsonObject.toString();
            SdkLog.i(HttpDataAsynHelper.TAG,
                    "sendCodeInformation  parms:" + parms);
            String resultString = HttpDataHleper
                    .sendCodeInformation(parms);
            SdkLog.i(HttpDataAsynHelper.TAG, "resultString:"
                    + resultString);
            if (resultString == null || resultString.length() == 0) {
                bundle.putSerializable("code", "0");
            } else {
                try {
                    JSONObject Jsonobject = new JSONObject(resultString);
                    if (!Jsonobject.isNull("code")) {
                        String code = Jsonobject.getString("code");
                        bundle.putSerializable("code", code);
                    }
                    if (!Jsonobject.isNull("msg")) {
                        String msg = Jsonobject.getString("msg");
                        bundle.putSerializable("msg", msg);
                    }
                    if (!Jsonobject.isNull("erpip")) {
                        String erpip = Jsonobject.getString("erpip");
                        bundle.putSerializable("erpip", erpip);
                    }
                    if (!Jsonobject.isNull("point")) {
                        bundle.putSerializable("point",
                                Jsonobject.getString("point"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            callback.onBundleResult(bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
