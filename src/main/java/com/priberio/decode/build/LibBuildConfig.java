/*
 * Reports whether the library is a debug build, and the answer is always false.
 */
package com.priberio.decode.build;

public final class LibBuildConfig {

    public static boolean isDebugBuild() {
        return false;
    }
}
