package app.util;

import java.io.Closeable;
import java.net.HttpURLConnection;

public class IoUtils {

    /**
     * 断开连接、关闭流；null 和关闭时的异常都忽略
     */
    public static void closeAll(Object... resources) {
        for (Object resource : resources) {
            try {
                if (resource instanceof HttpURLConnection) {
                    ((HttpURLConnection) resource).disconnect();
                } else if (resource instanceof Closeable) {
                    ((Closeable) resource).close();
                }
            } catch (Exception ignored) {
            }
        }
    }
}
