/*
 * Plain stand-in for the Tencent ad SDK's splash ad (not rebuilt, not served here): no ad is ever
 * served, so a fetch always answers onNoAD on the main thread.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.qq.e.comm.constants.LoadAdParams;
import com.qq.e.comm.util.AdError;

public class SplashAD {

    private final SplashADListener listener;

    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.listener = listener;
    }

    public void setLoadAdParams(LoadAdParams params) {
    }

    public void fetchAdOnly() {
        new Handler(Looper.getMainLooper()).post(() -> listener.onNoAD(new AdError()));
    }

    public void showAd(ViewGroup container) {
    }
}
