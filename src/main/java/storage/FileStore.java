package storage;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import cn.alrotor.app.libcommon.BaseApplication;

/**
 * 应用文件目录下的文本文件；不存在或读取失败时为空串
 */
public final class FileStore {

    public static String read(String path) {
        File file = new File(BaseApplication.getInstance().getFilesDir(), path);
        try {
            return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
        } catch (Exception e) {
            return "";
        }
    }
}
