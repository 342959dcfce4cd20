/*
 * Static access to one private SharedPreferences file, "share_data", through the application
 * instance: typed getters, a writer that dispatches on the value's type, removal, a one-time flag
 * and reading Base64-encoded Java-serialized objects. Writes use commit, so they are done before
 * the call returns.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import cn.alrotor.app.libcommon.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

public class PrefsUtil {
    private static Object deserialize(String base64) {
        // Expects standard Base64 of a Java serialization stream; any failure while reading the
        // object yields null.
        byte[] bytes = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteIn = null;
        ObjectInputStream objIn = null;
        try {
            byteIn = new ByteArrayInputStream(bytes);
            objIn = new ObjectInputStream(byteIn);
            return objIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Both streams are closed whatever the outcome; an error while closing is only logged.
            try {
                if (objIn != null) {
                    objIn.close();
                }
                if (byteIn != null) {
                    byteIn.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        return getPrefs().getBoolean(key, defValue);
    }

    public static int getInt2(String key, int defValue) {
        return getPrefs().getInt(key, defValue);
    }

    public static long getLong2(String key, long defValue) {
        return getPrefs().getLong(key, defValue);
    }

    private static SharedPreferences getPrefs() {
        return BaseApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        // Same file as getPrefs, so values written here are what every getter reads.
        return BaseApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
    }

    public static String getString2(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    public static boolean consumeFirstUseFlag() {
        // Returns true only on the first call for this prefs file and stores false right away, so
        // every later call returns false.
        boolean first = getBoolean2("key_first_using_roster_list", true);
        if (first) {
            putValue("key_first_using_roster_list", false);
        }
        return first;
    }

    public static void putValue(String key, Object value) {
        SharedPreferences.Editor editor = getEditor();
        // Types are matched in order; anything not listed, such as Double, is stored as its
        // toString text and must be read back with getString2.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value.toString());
        }
        // commit writes synchronously; its boolean result is ignored.
        editor.commit();
    }

    public static Object getObject(String key) {
        String serialized = getPrefs().getString(key, null);
        // Absent or empty values return null without attempting to decode.
        if (TextUtils.isEmpty(serialized)) {
            return null;
        }
        return deserialize(serialized);
    }

    public static void remove2(String key) {
        getEditor().remove(key).commit();
    }
}
