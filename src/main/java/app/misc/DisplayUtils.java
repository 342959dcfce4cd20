/*
 * Converts dp to pixels using the application's display density, rounding by adding 0.5 before
 * truncating; for example, 10 dp at density 2.75 gives 27.5 + 0.5, which is 28.
 */
package app.misc;

import cn.alrotor.app.libcommon.BaseApplication;

public class DisplayUtils {
    public static int dpToPx(double dp) {
        return (int) (BaseApplication.getInstance().getResources().getDisplayMetrics().density * dp + 0.5);
    }
}
