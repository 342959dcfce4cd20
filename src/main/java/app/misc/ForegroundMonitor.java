/*
 * Stores the elapsed-realtime clock, which keeps counting through deep sleep, each time
 * onActivityStart is called.
 */
package app.misc;

import android.os.SystemClock;

/**
 * 记录应用最近一次回到前台（任一页面 onStart）的时间
 */
public class ForegroundMonitor {

    private static long lastStartTime;

    public static void onActivityStart() {
        lastStartTime = SystemClock.elapsedRealtime();
    }
}
