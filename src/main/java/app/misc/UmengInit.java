/*
 * Sets up Umeng analytics only once the stored is_confirm_policy flag is true; otherwise init does
 * nothing. After the core init call, setup turns on process event collection and automatic page
 * tracking.
 */
package app.misc;

import android.app.Application;

import androidx.annotation.NonNull;

import cn.alrotor.app.libcommon.BaseApplication;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import app.util.PrefsUtil;

public final class UmengInit {

    public static void init() {
        initIfConfirmed(BaseApplication.getInstance());
    }

    private static void initIfConfirmed(@NonNull Application app) {
        if (PrefsUtil.getBoolean2("is_confirm_policy", false)) {
            initAnalytics(app);
        }
    }

    private static void initAnalytics(@NonNull Application app) {
        // App key, channel and push secret are all passed as null here.
        UMConfigure.init(
                app,
                null,
                null,
                UMConfigure.DEVICE_TYPE_PHONE,
                null
        );
        UMConfigure.setProcessEvent(true);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }
}
