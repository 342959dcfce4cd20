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
        byte[] se = Base64.decode(base64.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream byteIn = null;
        ObjectInputStream objIn = null;
        try {
            byteIn = new ByteArrayInputStream(se);
            objIn = new ObjectInputStream(byteIn);
            return objIn.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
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

    public static boolean getBoolean2(String paramString, boolean paramBoolean) {
        return getPrefs().getBoolean(paramString, paramBoolean);
    }

    public static int getInt2(String paramString, int paramInt) {
        return getPrefs().getInt(paramString, paramInt);
    }

    public static long getLong2(String paramString, long paramLong) {
        return getPrefs().getLong(paramString, paramLong);
    }

    private static SharedPreferences getPrefs() {
        return BaseApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return BaseApplication.getInstance().getSharedPreferences("share_data", Context.MODE_PRIVATE).edit();
    }

    public static String getString2(String paramString1, String paramString2) {
        return getPrefs().getString(paramString1, paramString2);
    }

    public static boolean consumeFirstUseFlag() {
        boolean first = getBoolean2("key_first_using_roster_list", true);
        if (first) {
            putValue("key_first_using_roster_list", false);
        }
        return first;
    }

    public static void putValue(String paramString, Object paramObject) {
        SharedPreferences.Editor localEditor = getEditor();
        if ((paramObject instanceof String)) {
            localEditor.putString(paramString, (String) paramObject);
        } else if ((paramObject instanceof Integer)) {
            localEditor.putInt(paramString, (Integer) paramObject);
        } else if ((paramObject instanceof Boolean)) {
            localEditor.putBoolean(paramString, (Boolean) paramObject);
        } else if ((paramObject instanceof Float)) {
            localEditor.putFloat(paramString, (Float) paramObject);
        } else if ((paramObject instanceof Long)) {
            localEditor.putLong(paramString, (Long) paramObject);
        } else {
            localEditor.putString(paramString, paramObject.toString());
        }
        localEditor.commit();
    }

    public static Object getObject(String paramString) {
        String str1 = getPrefs().getString(paramString, null);
        if (TextUtils.isEmpty(str1)) {
            return null;
        }
        return deserialize(str1);
    }

    public static void remove2(String paramString) {
        getEditor().remove(paramString).commit();
    }
}
