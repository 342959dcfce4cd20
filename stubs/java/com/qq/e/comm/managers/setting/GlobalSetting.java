/*
 * Plain stand-in for the Tencent ad SDK (not rebuilt, not served here): global switches.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {

    public static void setEnableCollectAppInstallStatus(boolean enable) {
    }
}
