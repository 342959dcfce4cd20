/*
 * Writes one encrypted value per call in the same way as SecureStorage.save, but under
 * StorageWriter's own class lock, so these writes are not serialized with SecureStorage's.
 */
package storage;

import android.content.Context;
import android.text.TextUtils;

import crypto.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

public final class StorageWriter {

    /**
     * 保存数据
     *
     * @param context 上下文
     * @param group   文件组
     * @param key     存储键
     * @param value   存储值
     */
    public static synchronized void save(Context context, String group, String key, String value) {
        if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key) || context == null) {
            return;
        }
        // An empty group or key, a null context, or any exception ends the call without writing or
        // reporting.
        try {
            String v = CryptoUtil.encrypt(CryptoUtil.getKey(), value);
            Map<String, String> values = new HashMap<>();
            values.put(key, v);
            PreferenceStore.write(context, group, values);
        } catch (Throwable ignored) {

        }
    }

}
