/*
 * Stores and reads encrypted strings by group and key. save encrypts the value with CryptoUtil's
 * key and writes it as a one-entry map through PreferenceStore; load reads the stored string back
 * and decrypts it. Both methods synchronize on SecureStorage.class, so a load and a save never
 * overlap.
 */
package storage;

import android.content.Context;
import android.text.TextUtils;

import crypto.CryptoUtil;

import java.util.HashMap;
import java.util.Map;

public class SecureStorage {

    /**
     * 读取并解密数据
     *
     * @param context 上下文
     * @param group   存储组
     * @param key     保存键
     * @return 解密后的值，读取失败时为 null
     */
    public static synchronized String load(Context context, String group, String key) {
        String value = null;
        if (context != null && !TextUtils.isEmpty(group) && !TextUtils.isEmpty(key)) {
            try {
                // The empty default marks a missing entry, which is returned as null without
                // decrypting.
                String stored = PreferenceStore.read(context, group, key, "");
                if (TextUtils.isEmpty(stored)) {
                    return null;
                }
                value = CryptoUtil.decrypt(CryptoUtil.getKey(), stored);
            } catch (Throwable ignored) {
            }
            // Any read or decrypt failure is swallowed, so null covers a missing entry, invalid
            // arguments and a failure alike.
            return value;
        }
        return null;
    }

    /**
     * 存储数据
     *
     * @param context 上下文
     * @param group   存储组
     * @param key     保存键
     * @param value   保存值
     */
    public static synchronized void save(Context context, String group, String key, String value) {
        // Invalid arguments and any encryption or write failure end the call silently without
        // writing.
        if (TextUtils.isEmpty(group) || TextUtils.isEmpty(key) || context == null) {
            return;
        }
        try {
            // 加密数据
            String v = CryptoUtil.encrypt(CryptoUtil.getKey(), value);
            Map<String, String> values = new HashMap<>();
            values.put(key, v);
            PreferenceStore.write(
                    context,
                    group,
                    values
            );
        } catch (Throwable ignored) {
        }
    }

}
