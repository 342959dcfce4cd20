/*
 * Converts pixels to sp by dividing by the scaled density and rounding half up: 45 px at a scaled
 * density of 2.0 gives 22.5, plus 0.5 truncates to 23.
 */
package app.misc;

import android.content.Context;

public class TextSizeUtils {

    /**
     * 像素转 sp，四舍五入
     */
    public static int pxToSp(Context context, float px) {
        float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (px / scaledDensity + 0.5f);
    }
}
