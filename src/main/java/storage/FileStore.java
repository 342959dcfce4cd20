/*
 * Reads a UTF-8 text file under the app's files directory, resolving the path against
 * BaseApplication's instance.
 */
package storage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;

import app.util.IoUtils;
import cn.alrotor.app.libcommon.BaseApplication;

/**
 * 应用文件目录下的文本文件；不存在或读取失败时为空串
 */
public final class FileStore {

    public static String read(String path) {
        File file = new File(BaseApplication.getInstance().getFilesDir(), path);
        // A missing path or a directory gives the same empty string as an empty file or a read
        // error, so callers cannot tell these apart.
        if (!file.isFile()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            IoUtils.copy(in, bytes);
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
