/*
 * Plain stand-in for the Tencent ad SDK (not rebuilt, not served here): starting it always succeeds;
 * it serves no ads.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
    }

    public static void start(OnStartListener listener) {
        listener.onStartSuccess();
    }
}
