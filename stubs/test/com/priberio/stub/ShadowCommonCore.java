package com.priberio.stub;

import com.priberio.lib.CommonCore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "CommonCore" (lib/CommonCore: System.loadLibrary + native
 * getScanServerHost), which cannot load in Robolectric. Registered in robolectric.properties.
 * The scan server host is the setting "priberio.scanBaseUrl", by default the stub server.
 */
@Implements(CommonCore.class)
public class ShadowCommonCore {

    /**
     * Empty: CommonCore's System.loadLibrary never runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static String getScanServerHost() {
        return System.getProperty("priberio.scanBaseUrl", StubServer.BASE_URL);
    }
}
