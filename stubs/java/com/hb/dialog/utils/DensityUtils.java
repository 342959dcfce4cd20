/*
 * Stand-in for the hb dialog library's DensityUtils (not served here): pixel to sp conversion.
 */
package com.hb.dialog.utils;

import android.content.Context;

public class DensityUtils {

    public static int px2sp(Context context, float pxValue) {
        float scale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }
}
