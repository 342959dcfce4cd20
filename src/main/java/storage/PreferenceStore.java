/*
 * Stores string values in private SharedPreferences files named by the group argument.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 以组名为文件名的 SharedPreferences 读写
 */
public final class PreferenceStore {

    public static String read(Context context, String group, String key, String defValue) {
        return context.getSharedPreferences(group, Context.MODE_PRIVATE).getString(key, defValue);
    }

    public static void write(Context context, String group, Map<String, String> values) {
        SharedPreferences.Editor editor = context.getSharedPreferences(group, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // One editor commits all entries together; apply writes to disk in the background, but
        // read sees the values at once. A null value removes its key.
        editor.apply();
    }
}
