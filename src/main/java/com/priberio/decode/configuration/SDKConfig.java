/*
 * Holds SDK-wide static settings: a camera size, fixed storage paths under external storage, the
 * key, log and network flags, and a device level. isShowLog takes its starting value from
 * LibBuildConfig.isDebugBuild() when the class loads.
 */
package com.priberio.decode.configuration;

import android.hardware.Camera;
import android.os.Environment;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.build.LibBuildConfig;

import java.io.File;

@NotProguard
public class SDKConfig
{
    public static Camera.Size camera1Size;
    public static final String curVersion = "1.1.10";
    public static final String SDPATH = Environment.getExternalStorageDirectory().getPath();
    /**
     * Ends with File.separator so a file name can be appended directly.
     */
    public static final String DECODEPATH = SDPATH + File.separator + "Camera2" + File.separator;

    public static String SUNTECHKEY;
    public static boolean isShowLog = LibBuildConfig.isDebugBuild();
    public static boolean checkversionflag = true;
    public static boolean isNetConnected = true; //是否联网

    public static final boolean SCREEN_ORIENTATION_PORTRAIT = true;
    public static long OPEN_CAMERA_TIME = 0;

    /**
     * Starts at -1 until a level is assigned.
     */
    public static int deviceLevel = -1;

    public static final boolean IS_TEST = false;
    public static final boolean isWtSdLog = false;
}
