/*
 * Plain stand-in for the Umeng crash SDK (not rebuilt, not served here): custom logs go nowhere; the
 * app's own crash report still reaches its server.
 */
package com.umeng.umcrash;

public class UMCrash {

    public static void generateCustomLog(Throwable throwable, String type) {
    }
}
