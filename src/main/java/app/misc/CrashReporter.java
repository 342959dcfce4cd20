/*
 * Reports a throwable to a crash-collection endpoint from a background thread. reportWithUmeng
 * first records a custom Umeng log and then calls reportAsync, which starts a thread running
 * sendCrashReport. That method assembles the time, build and debug lines, device details and the
 * stack trace, then POSTs them form-encoded together with the device id.
 */
package app.misc;

import cn.alrotor.app.libcommon.BaseApplication;
import cn.alrotor.flipcarddraw.activity.DebugInfoActivity;

import com.umeng.umcrash.UMCrash;

import java.io.DataOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.util.ServerUrls;


public class CrashReporter {
    /**
     * Returns an empty string for null. Otherwise it prints the throwable's trace, then walks
     * getCause and prints each cause's trace in turn into the same string.
     */
    public static String stackTraceOf(Throwable throwable) {
        if (throwable == null) return "";
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        Throwable cause = throwable.getCause();
        while (cause != null) {
            cause.printStackTrace(pw);
            cause = cause.getCause();
        }
        pw.flush();
        pw.close();
        return sw.toString();
    }
    /**
     * Any failure while building or sending is printed and swallowed. The finally block always
     * disconnects and then runs the callback on this worker thread, whether or not the upload
     * worked.
     */
    private static void sendCrashReport(Throwable throwable, Runnable callback) {
        HttpURLConnection con = null;
        try {
            String errorMsg = stackTraceOf(throwable);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
            // Timestamps are always shown in GMT+8, whatever the device's time zone is.
            sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
            String msg = "当前时间：" + sdf.format(new Date())
                    + "\nBuildConfig.DEBUG: false\nBuildConfig.VERSION_NAME: 1.2.0\nBuildConfig.VERSION_CODE: 120\nBuildConfig.APPLICATION_ID: com.example.flipcarddraw\nBuildConfig.BUILD_TYPE: release\nBuildConfig.FLAVOR: default_channel\nBuildConfig.UNIQUE_BUILD_ID: 20260117_004727_d41475998783490d92da5a46954daa35\nisAppDebuggable: "
                    + DebugInfoActivity.isAppDebuggable(BaseApplication.getInstance()) + "\nhasDebuggerAttached: "
                    + DebugInfoActivity.hasDebuggerAttached() +
                    "\n\n设备信息：\n" + new DeviceInfo(BaseApplication.getInstance()) +
                    "\n\n错误信息：\n" + throwable.getMessage() + "\n" + errorMsg;

            URL url = new URL(ServerUrls.resolve("https://pay.example/flipcarddraw/app/crash/insert"));
            con = (HttpURLConnection) url.openConnection();
            con.setRequestMethod("POST");
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);
            con.setDoOutput(true);
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Charset", "UTF-8");
            DataOutputStream dos = new DataOutputStream(con.getOutputStream());
            // Fully qualified because app.util.DeviceInfo shares its simple name with this
            // package's DeviceInfo; a null id makes URLEncoder throw, which lands in the catch
            // block.
            String androidId = app.util.DeviceInfo.getDeviceId();
            // writeBytes keeps only the low byte of each char, which is enough because URL-encoded
            // text is pure ASCII.
            dos.writeBytes(
                    URLEncoder.encode("androidId", "UTF-8") + "=" + URLEncoder.encode(androidId, "UTF-8") + "&" +
                            URLEncoder.encode("crashMessage", "UTF-8") + "=" + URLEncoder.encode(msg, "UTF-8"));
            dos.flush();
            dos.close();
            // Reading the response code completes the request; the code is only logged and never
            // checked.
            int responseCode = con.getResponseCode();
            AppLogger.logVerbose("CrashReportUtils", "response code=>" + responseCode);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (con != null) {
                try {
                    con.disconnect();
                } catch (Exception ignored) {}
            }
            if (callback != null) {
                callback.run();
            }
        }
    }
    public static void reportAsync(Throwable throwable, Runnable callback) {
        if (throwable == null) return;
        new Thread(() -> sendCrashReport(throwable, callback)).start();
    }
    public static void reportWithUmeng(Throwable throwable, Runnable callback) {
        if (throwable == null) return;
        UMCrash.generateCustomLog(throwable, "UmengException");
        reportAsync(throwable, callback);
    }
}
