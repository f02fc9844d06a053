package com.priberio.decode.network;

import android.os.Bundle;

import com.priberio.decode.decode.ScanManager;
import com.priberio.decode.utils.log.SdkLog;

/**
 * Callback that forwards the "erpip" value from the bundle to ScanManager listeners with code 0,
 * and forwards exceptions with code -1.
 */
final class NetWorkManager$2 implements HttpDataAsynHelper.Callback {
    NetWorkManager$2() {
    }

    public void onBundleResult(Bundle bundle) {
        // This cast throws if "erpip" holds something other than a String. A missing key passes
        // null on.
        String code = (String)bundle.get("erpip");
        ScanManager.getInstance().fireListeners(0, code);
    }

    public void onStringResult(String str) {
    }

    public void onException(Exception e) {
        SdkLog.e("", e.getMessage());
        ScanManager.getInstance().fireListeners(-1, e.getMessage());
    }
}
