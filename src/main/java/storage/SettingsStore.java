/*
 * Reads a Settings.System string through the application's content resolver; a missing key gives
 * null.
 */
package storage;

import android.provider.Settings;

import cn.alrotor.app.libcommon.BaseApplication;

/**
 * 系统设置（Settings.System）中的值
 */
public final class SettingsStore {

    public static String read(String key) {
        return Settings.System.getString(BaseApplication.getInstance().getContentResolver(), key);
    }
}
