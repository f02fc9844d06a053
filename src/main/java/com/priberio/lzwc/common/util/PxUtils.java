/*
 * Converts density-independent pixels to pixels through the library's DensityUtil, which takes its
 * arguments in the reverse order.
 */
package com.priberio.lzwc.common.util;

import android.content.Context;

import com.priberio.lib.utils.DensityUtil;

public class PxUtils {

    /**
     * dp 转 px
     */
    public static int dp2px(float dp, Context context) {
        return DensityUtil.dip2px(context, dp);
    }
}
