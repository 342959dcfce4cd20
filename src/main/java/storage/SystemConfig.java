/*
 * Reads a value from SettingsStore, and when that throws or returns empty, falls back to FileStore
 * under .SystemConfig followed by the key.
 */
package storage;

import android.text.TextUtils;

import java.io.File;

public final class SystemConfig {

    /**
     * 读取数据
     *
     * @param key 存储键
     * @return 获取值
     */
    public static String read(String key) {
        String value = "";
        try {
            value = SettingsStore.read(key);
        } catch (Throwable ignore) {
        }
        if (TextUtils.isEmpty(value)) {
            value = FileStore.read(".SystemConfig" + File.separator + key);
        }
        return value;
    }
}
