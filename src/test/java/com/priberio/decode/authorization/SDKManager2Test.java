package com.priberio.decode.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.utils.PreUtils;
import com.priberio.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The older SDK check: SDKManager2.initialize -> sdkcheck -> NetWorkManager.sdkCheck ->
 * HttpDataHleper.sdkCheck, POST /plugins/checksdk on the stub server, which refuses.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKManager2Test {

    @Test
    public void olderSdkCheckIsRefusedByTheServer() throws Exception {
        StubServer.start();
        // All three SDK host properties point at the stub server, so every host gets the same
        // refusal.
        System.setProperty("priberio.sdk2Host", "127.0.0.1:18080");
        System.setProperty("priberio.sdk2InHost", "127.0.0.1:18080");
        System.setProperty("priberio.sdk2TestHost", "127.0.0.1:18080");
        Application app = RuntimeEnvironment.getApplication();
        // no key in the manifest: the key an integrator would configure, not a licensed one
        Constants.suntehckey = "older-sdk-key";

        SDKManager2.initialize(app);

        // The reply is stored under brand + "_" + model + "sdk_check_result". The check answers
        // asynchronously, so this polls up to 200 x 50 ms, about 10 seconds.
        String key = Constants.PhoneInfo.brand + "_" + Constants.PhoneInfo.model + "sdk_check_result";
        String reply = null;
        for (int i = 0; i < 200 && (reply == null || reply.isEmpty()); i++) {
            Thread.sleep(50);
            reply = PreUtils.getSettingStringValue(app, key);
        }
        assertNotNull("no reply from /plugins/checksdk", reply);
        JSONObject json = JSON.parseObject(reply);
        assertEquals("1", json.getString("code"));
        assertEquals("SDK key older-sdk-key is not licensed for " + app.getPackageName(), json.getString("msg"));
        // Gives the reply time to be handled after it is stored, before the pass flag and pass
        // time are checked.
        Thread.sleep(300);
        // refused: no pass flag and no pass time to reuse for 24 hours
        assertFalse(SDKManager2.bool);
        assertEquals(0, PreUtils.getBoolTime(app));
    }
}
