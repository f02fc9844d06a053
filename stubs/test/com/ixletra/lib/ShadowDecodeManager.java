package com.ixletra.lib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the native library "testJNI" behind com.ixletra.lib.DecodeManager, the maker's
 * anti-counterfeit dot-code engine, of which no build can be had. This plain stand-in finds no
 * dot code in any frame (stringFromJNI answers null, the engine's "nothing decoded"), so the
 * decode chain runs on and no code is made up. Registered in
 * src/test/resources/robolectric.properties.
 */
@Implements(DecodeManager.class)
public class ShadowDecodeManager {

    /**
     * Empty, so DecodeManager's static initializer never runs.
     */
    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected String stringFromJNI(int isScanIdentity, int isClearDb, int isBinaValid, int len, int width, int alpha,
                                   int isInputCofig, byte[] configParms, byte[] imagedata) {
        return null;
    }
}
