/*
 * Holds two process-wide static flags that any code can read or change; isUseCamera2 starts as
 * false and cameraAFLock defaults to false.
 */
package com.priberio.decode.camera.configuration;

import com.priberio.decode.annotation.NotProguard;

@NotProguard
public class CameraConfiguration {

    // 是否使用Camera2
    @NotProguard
    public static boolean isUseCamera2 = false;
    @NotProguard
    public static boolean cameraAFLock;
}
