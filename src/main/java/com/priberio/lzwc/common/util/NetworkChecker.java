/*
 * Answers whether the network is usable by delegating to the library's SystemUtil.isNetOk.
 */
package com.priberio.lzwc.common.util;

import android.content.Context;

import com.priberio.lib.utils.SystemUtil;

public class NetworkChecker {

    public static boolean isNetworkAvailable(Context context) {
        return SystemUtil.isNetOk(context);
    }
}
