/*
 * Captures OS build, device, supported ABI and installed app version details once in the
 * constructor, then renders them as labelled lines through toString, the form the crash report
 * embeds. All fields are final, so the values reflect the moment of construction.
 */
package app.misc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.util.Arrays;

/**
 * 获取设备信息的工具类
 */
public class DeviceInfo {
    private final String buildIncremental;
    private final String osRelease;
    @IntRange(from = 0)
    private final int sdkInt;
    private final String buildDisplay;

    private final String brand;
    private final String manufacturer;
    private final String device;
    private final String model;
    private final String product;
    private final String hardware;

    private final String[] abis;
    private final String[] abis32;
    private final String[] abis64;

    private final String versionName;
    private final int versionCode;

    @SuppressLint("NewApi")
    public DeviceInfo(Context context) {
        buildIncremental = Build.VERSION.INCREMENTAL;
        osRelease = Build.VERSION.RELEASE;
        sdkInt = Build.VERSION.SDK_INT;
        buildDisplay = Build.DISPLAY;

        brand = Build.BRAND;
        manufacturer = Build.MANUFACTURER;
        device = Build.DEVICE;
        model = Build.MODEL;
        product = Build.PRODUCT;
        hardware = Build.HARDWARE;

        // Below Lollipop, abis holds the two legacy CPU_ABI values and both bit-width arrays stay
        // null.
        abis = sdkInt >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
        abis32 = sdkInt >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_32_BIT_ABIS : null;
        abis64 = sdkInt >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_64_BIT_ABIS : null;

        PackageInfo pi = null;
        try {
            // Any lookup failure is ignored and leaves pi null, which selects the fallback values
            // below.
            pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception ignored) { }
        if (pi != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // getLongVersionCode is narrowed to int, which keeps only its low 32 bits.
                versionCode = (int) pi.getLongVersionCode();
            } else {
                versionCode = pi.versionCode;
            }
            versionName = pi.versionName;
        } else {
            // -1 and null mark that the app's own package info could not be read.
            versionCode = -1;
            versionName = null;
        }
    }

    @Override
    @NonNull
    public String toString() {
        // Arrays.toString prints null for the missing 32-bit and 64-bit lists on old releases, so
        // the output always has the same fifteen lines.
        return "App version: " + versionName + "\n" +
                "App version code: " + versionCode + "\n" +
                "Android build version: " + buildIncremental + "\n" +
                "Android release version: " + osRelease + "\n" +
                "Android SDK version: " + sdkInt + "\n" +
                "Android build ID: " + buildDisplay + "\n" +
                "Device brand: " + brand + "\n" +
                "Device manufacturer: " + manufacturer + "\n" +
                "Device name: " + device + "\n" +
                "Device model: " + model + "\n" +
                "Device product name: " + product + "\n" +
                "Device hardware name: " + hardware + "\n" +
                "ABIs: " + Arrays.toString(abis) + "\n" +
                "ABIs (32bit): " + Arrays.toString(abis32) + "\n" +
                "ABIs (64bit): " + Arrays.toString(abis64);
    }
}
