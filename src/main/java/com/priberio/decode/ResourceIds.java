/*
 * Re-exports resource ids from the package's generated R class in nested holders named after the
 * resource type (layout, id, drawable), so other code reads them from one place. Each field is
 * copied from its R field when its holder class is first loaded, so the values always match
 * whatever R holds in the build.
 */
package com.priberio.decode;

/**
 * The resource ids the SDK's screens look up (ScanCodeActivity), taken from the app's resources.
 */
public final class ResourceIds {

    public static final class layout {
        /**
         * The layout that the nested id constants below point into.
         */
        public static final int activity_scan_code = R.layout.activity_scan_code;
    }

    public static final class id {
        public static final int texture_camera_preview = R.id.texture_camera_preview;
        public static final int camera_flash_btn = R.id.camera_flash_btn;
        public static final int toggleButton1 = R.id.toggleButton1;
        public static final int tbtn_query = R.id.tbtn_query;
        public static final int tbtn_qr_code = R.id.tbtn_qr_code;
        public static final int tbtn_check_code = R.id.tbtn_check_code;
        public static final int rl_help_btn = R.id.rl_help_btn;
        public static final int rl_help_press = R.id.rl_help_press;
        public static final int ib_back = R.id.ib_back;
        public static final int iv_scan_line = R.id.iv_scan_line;
        public static final int tv_code_info_show = R.id.tv_code_info_show;
        public static final int iv_capture = R.id.iv_capture;
    }

    public static final class drawable {
        public static final int btn_scan_backgroud_press = R.drawable.btn_scan_backgroud_press;
        public static final int btn_scan_backgroud_normal = R.drawable.btn_scan_backgroud_normal;
    }
}
