/*
 * Offers five log levels that take a tag and a message, plus a Throwable for warnings and errors.
 * Every message that callers build is discarded.
 */
package app.misc;

/**
 * 日志工具类（日志输出已禁用，所有方法均为空实现）
 */
public class AppLogger {

    public static void logInfo(String tag, String message) {
    }

    public static void logWarning(String tag, String message, Throwable e) {
    }

    public static void logDebug(String tag, String message) {
    }

    public static void logError(String tag, String message, Throwable e) {
    }

    public static void logVerbose(String tag, String message) {
    }
}
