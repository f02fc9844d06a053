/*
 * Asks the stub server for the scan parameters of a parsed code and checks where the answer lands.
 * The returned Data is stored as JSON in shared preferences under the code followed by
 * "scan_params_key". The size window and load flag go into the static Constants.ScanInfo fields,
 * and the picture quality into the SDK's server auth parameters. A known code fills all of these.
 * An unknown code clears the load flag and stores nothing under its key.
 */
package com.priberio.decode.scanparams.handle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alibaba.fastjson.JSON;
import com.priberio.decode.authorization.SDKManager;
import com.priberio.decode.code.CrudeCodeDispose;
import com.priberio.decode.code.model.ScanType;
import com.priberio.decode.configuration.Constants;
import com.priberio.decode.scanparams.model.Data;
import com.priberio.decode.utils.ConfigManager;
import com.priberio.lib.utils.sharedpreferences.SpUtil;
import com.priberio.stub.ScanService;
import com.priberio.stub.StubServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScanParamResultDisposeTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StubServer.start();
    }

    @Test
    public void loadNetParamsStoresTheParametersUnderTheCode() {
        Application app = RuntimeEnvironment.getApplication();
        ConfigManager.getInstance().init(app);
        // the scan service URL a granted licence would have stored
        SpUtil.putString(app, "scan_service_url", ScanService.SERVICE_URL);
        ScanParamResultDispose dispose = new ScanParamResultDispose();

        String code = ScanService.code("PRB0002");
        // getCrudeCode parses cipher-plus-marking text into the value getScanParams takes. The
        // last argument is passed as null.
        dispose.getScanParams(CrudeCodeDispose.getCrudeCode(code + ".1.0.00850040.75.1.0006"), ScanType.authenticIdentification, null);
        // The stored value is parsed back with fastjson. If nothing was stored, the empty default
        // parses to null and the getter calls below fail.
        Data stored = JSON.parseObject(SpUtil.getString(app, code + "scan_params_key", ""), Data.class);
        assertEquals(5, stored.getScanParam().getDotSize());
        assertEquals(125, stored.getScanParam().getWarnDistance());
        assertTrue(Constants.ScanInfo.LOAD_SCAN_DATA);
        // The stub's parameters give a size window of 100..125, and the warn distance equals its
        // upper bound.
        assertEquals(125, Constants.ScanInfo.MAX_SIZE);
        assertEquals(100, Constants.ScanInfo.MIN_SIZE);
        assertEquals(60, SDKManager.getInstance().getServerAuthParam().getPicQuality());

        String unknown = ScanService.code("PRB9999");
        dispose.getScanParams(CrudeCodeDispose.getCrudeCode(unknown + ".1.0.00850040.75.1.0006"), ScanType.authenticIdentification, null);
        // The load flag is static, so the unknown code's failed request turns off the flag the
        // first request set.
        assertFalse(Constants.ScanInfo.LOAD_SCAN_DATA);
        assertEquals("", SpUtil.getString(app, unknown + "scan_params_key", ""));
    }
}
