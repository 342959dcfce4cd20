/*
 * Initializes MMKV with the application instance, but only after the user has confirmed the
 * policy, as recorded in a stored preference flag.
 */
package app.misc;

import android.app.Application;

import cn.alrotor.app.libcommon.BaseApplication;

import com.tencent.mmkv.MMKV;

import app.util.PrefsUtil;

/**
 * 应用初始化器
 * 负责应用启动时的各种初始化工作
 */
public final class AppInitializer {

    public static void init() {
        Application application = BaseApplication.getInstance();
        initIfPolicyConfirmed(application);
    }

    private static void initIfPolicyConfirmed(Application application) {
        // If the flag is missing or false, nothing is initialized.
        if (PrefsUtil.getBoolean2("is_confirm_policy", false)) {
            // 初始化MMKV
            initMmkv(application);
        }
    }

    private static void initMmkv(Application application) {
        MMKV.initialize(application);
    }
}
