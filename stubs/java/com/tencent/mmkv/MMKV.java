/*
 * Stand-in for MMKV: the served artifact's native library cannot load on the JVM host. A small
 * key-value store with the members this app calls, kept as one properties file per id under the
 * app's files folder (<files>/mmkv/<id>), written on every encode; as with MMKV, one id gives one
 * shared instance in the process. The crypt key is accepted but the file is not encrypted.
 */
package com.tencent.mmkv;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class MMKV {

    public static final int SINGLE_PROCESS_MODE = 1;

    private static File rootDir;
    private static final Map<File, MMKV> instances = new HashMap<>();

    private final File file;
    private final Properties values = new Properties();

    private MMKV(File file) {
        this.file = file;
        if (file.isFile()) {
            try (InputStream in = new FileInputStream(file)) {
                values.load(in);
            } catch (IOException ignored) {
            }
        }
    }

    public static String initialize(Context context) {
        rootDir = new File(context.getFilesDir(), "mmkv");
        rootDir.mkdirs();
        return rootDir.getAbsolutePath();
    }

    public static MMKV mmkvWithID(String mmapID, int mode, String cryptKey) {
        if (rootDir == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        File file = new File(rootDir, mmapID);
        synchronized (instances) {
            MMKV kv = instances.get(file);
            if (kv == null) {
                kv = new MMKV(file);
                instances.put(file, kv);
            }
            return kv;
        }
    }

    public boolean encode(String key, long value) {
        return put(key, Long.toString(value));
    }

    public boolean encode(String key, String value) {
        return put(key, value);
    }

    public long decodeLong(String key, long defaultValue) {
        String value = values.getProperty(key);
        return value == null ? defaultValue : Long.parseLong(value);
    }

    public String decodeString(String key, String defaultValue) {
        return values.getProperty(key, defaultValue);
    }

    private synchronized boolean put(String key, String value) {
        values.setProperty(key, value);
        try (OutputStream out = new FileOutputStream(file)) {
            values.store(out, null);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
