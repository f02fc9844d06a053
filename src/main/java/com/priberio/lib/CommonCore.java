/*
 * Exposes a native lookup of the scan server host and loads the CommonCore library when the class
 * is initialized.
 */
package com.priberio.lib;

public class CommonCore {
    public native static String getScanServerHost();
    static {
        System.loadLibrary("CommonCore");
    }
}
