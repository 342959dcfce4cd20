/*
 * Builds device-specific identifiers from the Android secure-settings ID. getDeviceId trims and
 * lowercases that ID, rejects blank and placeholder values, and keeps only ASCII letters, digits
 * and underscores. generateRequestId joins a GMT+8 timestamp, the app version code, that device ID
 * and a five-digit random number, then filters the result the same way and cuts it to 64
 * characters.
 */
package app.util;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.text.TextUtils;

import cn.alrotor.app.libcommon.BaseApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DeviceInfo {
    @SuppressLint("HardwareIds")
    public static String getDeviceId() {
        String androidId = Settings.Secure.getString(BaseApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

        if (androidId == null) {
            return "";
        }

        androidId = androidId.trim();
        // Blank IDs and the listed constant values count as no ID, so callers get an empty string
        // instead.
        if (TextUtils.isEmpty(androidId) ||
                "9774d56d682e549c".equalsIgnoreCase(androidId) ||
                "UNKNOWN".equalsIgnoreCase(androidId) ||
                "N/A".equalsIgnoreCase(androidId)) {
            return "";
        }

        return keepAlphanumeric(androidId.toLowerCase());
    }

    public static String generateRequestId() {
        // 1) 时间戳（日期时间）
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA);
        // A fixed zone keeps the timestamp independent of the device's zone setting; the pattern
        // always yields 17 digits.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        String timestamp = formatter.format(new Date());

        // 2) APP 版本号
        String appVersion = getVersionCode();

        // 3) 设备ID
        String deviceId = getDeviceId();

        // 4) 随机数（5位随机数）
        // 生成范围：10000-99999
        int randomNumber = (int) ((Math.random() * 9.0 + 1.0) * 10000.0);
        String randomStr = String.format(Locale.CHINA, "%05d", randomNumber);

        // 按顺序拼接：时间戳 + 版本号 + 设备ID + 随机数
        StringBuilder requestId = new StringBuilder();
        requestId.append(timestamp).append(appVersion);

        // An empty device ID is simply left out, so the request ID then carries only timestamp,
        // version and random digits.
        if (!TextUtils.isEmpty(deviceId)) {
            requestId.append(deviceId);
        }

        requestId.append(randomStr);

        // 清理：去除空格和特殊字符，只保留字母数字
        String result = requestId.toString().trim().toLowerCase();
        result = keepAlphanumeric(result);

        // 长度限制（最大64位）
        if (result.length() > 64) {
            // Cutting from the end drops the random suffix first and then the tail of the device
            // ID; the timestamp always survives.
            result = result.substring(0, 64);
        }

        return result;
    }

    private static String getVersionCode() {
        try {
            PackageInfo packageInfo = BaseApplication.getInstance().getPackageManager().getPackageInfo(BaseApplication.getInstance().getPackageName(), 0);
            if (packageInfo != null) {
                return String.valueOf(packageInfo.versionCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // "000" stands in when the package lookup fails or returns no package info.
        return "000";
    }

    private static String keepAlphanumeric(String str) {
        if (str == null) return "";
        // Underscores survive the filter along with ASCII letters and digits; everything else,
        // including spaces, is removed.
        return str.replaceAll("[^a-zA-Z0-9_]", "");
    }
}
