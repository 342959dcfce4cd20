/*
 * Plain stand-in for the Umeng analytics SDK (not rebuilt, not served here): page events go nowhere.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO, MANUAL
    }

    public static void setPageCollectionMode(PageMode mode) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }
}
