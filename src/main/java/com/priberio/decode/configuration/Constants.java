/*
 * Holds process-wide settings and shared state as public static fields, grouped into nested
 * classes. They cover SDK info, storage paths, the decoder choice, scan thresholds, phone and app
 * identity, preference keys, camera zoom and preview sizes, and vid/cid values to skip. Most
 * fields are non-final and are read and written directly by other code, so the values here are
 * only starting defaults. Static initializers run in textual order when the class loads, which
 * matters for fields built from other fields.
 */
package com.priberio.decode.configuration;

import android.content.Context;
import android.os.Environment;
import android.util.Size;

import com.priberio.decode.annotation.NotProguard;
import com.priberio.decode.scan.addition.location.ScanLocationInfo;

import java.util.ArrayList;
import java.util.List;

@NotProguard
public class Constants
{
    public static final String SDK_VERSION = "4.3.2";
    /**
     * One day in milliseconds: 24*60*60*1000 = 86,400,000.
     */
    public static final long BOOL_AVAILABLE_TIME = 24 * 60 * 60 * 1000 ;
    public static Context mContext = null;

    /**
     * Resolved once at class load, so a later change of the storage root is not reflected.
     */
    public static final String SUNTEACH_SDK_PATH = Environment.getExternalStorageDirectory() + "/priberio/sdk";
    public static final String LOG_PATH = SUNTEACH_SDK_PATH + "/log/";

    //0=sbar; 1=zbar
    public static final int DECODE_TYPE_SBAR = 0;
    public static final int DECODE_TYPE_ZBAR = 1;
    /**
     * Mutable decoder selector; CURRENT_CAMERA_ZOOM below starts at the SBAR zoom to match this
     * default.
     */
    public static int DECODE_TYPE = DECODE_TYPE_SBAR;

    public static String buildVersion = "";
    public static class Test
    {
        public static boolean isTest = true;
        public static boolean customValue = false;
        public static boolean isWriteTextInfo = false;
    }

    public static class ScanInfo
    {
        @NotProguard
        public static boolean LOAD_SCAN_DATA = false;

        @NotProguard
        public static int MAX_SIZE = 126;
        @NotProguard
        public static int MIN_SIZE = 125;
        @NotProguard
        public static int MAX_DOT_SIZE = 65;
        @NotProguard
        public static int PIC_QUALITY = 350;
        // 码尺寸比例（百分比）
        @NotProguard
        public static int SIZE_RATE = 100;
    }

    public static class NetInfo
    {
        public static boolean isHaveNet = true;
    }

    public static class PhoneInfo
    {
        public static String osVersion = "";
        public static String imei = "";
        public static String model = "";
        public static String brand = "";
        public static String ostype = "0";
    }

    public static class DecodeImageInfo
    {
        public static boolean isSave = false;
    }

    public static class AppInfo
    {
        public static String packagename = "";
        public static String userName = "";
        public static String sunkey = "";
        public static String sdkversion = "";
        public static String lang;
    }

    /**
     * A stored value is found only under the same key it was written with, so renaming a key loses
     * what was saved under the old name.
     */
    public static class Sp {

        public static final String KEY_CAMERA_PARAMS = "key_camera_params";
        public static final String KEY_AUTHORIZATION_KEY = "key_authorization_key"; //授权码
        public static final String KEY_AUTHORIZATION_TIME = "key_authorization_time"; //授权时间

        public static final String SCAN_SERVICE_URL = "scan_service_url";
        public static final String SCAN_PARAMS_KEY = "scan_params_key";
    }

    public static String suntehckey = "";
    public static boolean scanUiFinished = false;

    //变量
    public static long DELAY_MACHINE_TIME = 1000 * 60 * 60 * 24; //校验存放时间

    /**
     * Concatenated once, when Constants initializes, from PhoneInfo brand and model as they are at
     * that moment. With both still empty the key is "___priberio_checkmachine_key". Filling
     * PhoneInfo later does not update either key unless it is reassigned.
     */
    public static String CHECK_MACHINE_KEY = PhoneInfo.brand + "__" + PhoneInfo.model + "_priberio_checkmachine_key"; //校验存放key
    public static String CHECK_MACHINE_TIME_KEY = PhoneInfo.brand + "__" + PhoneInfo.model + "_priberio_checkmachine_time_key"; //校验存放时间key

    public static int SBAR_CAMERA_ZOOM = 170;
    public static int ZBAR_CAMERA_ZOOM = 200;
    /**
     * Copied by value at class load, so later changes to SBAR_CAMERA_ZOOM do not reach it.
     */
    public static int CURRENT_CAMERA_ZOOM = SBAR_CAMERA_ZOOM;

    public static int previewdesHeight = 720;
    public static int previewdesWidth = 720;
    public static int previewdesZbarHeight = 720;
    public static int previewdesZbarWidth = 720;

    public static List<Integer> zooms = new ArrayList<>();
    /**
     * Starts at -1, a value no index into zooms can take.
     */
    public static int camera_zoom_level = -1;

    /**
     * 是否本地展示防伪信息
     */
    public static boolean IS_SHOW_LOCAL_RESULT_VIEW = true;

    /**
     * 是否开启码值展示，true：开启 false：关闭
     */
    public static boolean IS_SHOW_CODE_VALUE_VIEW = false;
    public static String IGNORE_VID = "1";
    public static String IGNORE_CID = "73";

    public static String ZLTY_IGNORE_VID = "3";
    public static String ZLTY_IGNORE_CID = "107";

    public static String LZYM_IGORE_VID = "2";
    public static String LZYM_IGORE_CID = "3";

    public static String LZYM_IGORE_VID_1 = "1";
    public static String LZYM_IGORE_CID_1 = "57";

    /**
     * Takes the current string references at class load; reassigning IGNORE_VID or ZLTY_IGNORE_VID
     * later leaves this array unchanged.
     */
    public static String [] IGNORE_VIDS = new String[]
            {
                    Constants.IGNORE_VID,
                    Constants.ZLTY_IGNORE_VID
            };

    public static String [] IGNORE_CIDS = new String[]
            {
                    Constants.IGNORE_CID,
                    Constants.ZLTY_IGNORE_CID
            };

    public static final String scan_result_url = "web/index.html";

    public static boolean isScan = false; //扫码状态
    public static int iso_value = 0; //摄像机ISO值

    /**
     * Null until other code assigns it.
     */
    public static Size CONFIG_CAMERA_PREVIEW_SIZE;

    /**
     * Created at class load, so it is non-null until something reassigns it.
     */
    public static ScanLocationInfo sScanLocationInfo = new ScanLocationInfo();
}
