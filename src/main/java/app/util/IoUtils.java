/*
 * Two stream helpers: copy moves bytes through an 8 KB buffer until end of stream and leaves both
 * streams open; closeAll disconnects HTTP connections, closes anything Closeable, skips null and
 * other objects, and swallows every exception so one failure does not stop the rest.
 */
package app.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

public class IoUtils {

    /**
     * 把输入流全部写入输出流，不关闭两者
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
    }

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
