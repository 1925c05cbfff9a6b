/*
 * Wraps android.util.Log behind a debug gate: every level method, and printStackTrace, writes only
 * after setDebug(true), which WudiAd.setDebug forwards to. Since debug starts false, nothing is
 * logged by default. Each method accepts a tag but replaces it with one shared SDK tag, so all
 * output can be filtered by a single tag.
 */
package com.zenrovik.ads.internal;

public class Log {

    private final static String WUDI_TAG = "[WudiAds]";
    private static boolean debug = false;

    private Log() {
    }

    public static void setDebug(boolean debug) {
        Log.debug = debug;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            android.util.Log.d(getWudiTag(tag), msg);
        }
    }

    public static void e(String tag, String msg) {
        if (debug) {
            android.util.Log.e(getWudiTag(tag), msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debug) {
            android.util.Log.i(getWudiTag(tag), msg);
        }
    }

    public static void w(String tag, String msg) {
        if (debug) {
            android.util.Log.w(getWudiTag(tag), msg);
        }
    }

    public static void v(String tag, String msg) {
        if (debug) {
            android.util.Log.v(getWudiTag(tag), msg);
        }
    }

    public static void printStackTrace(Throwable t) {
        // A null throwable is skipped rather than causing a NullPointerException.
        if (debug && t != null) {
            t.printStackTrace();
        }
    }

    // 所有日志统一使用同一个tag
    private static String getWudiTag(String tag) {
        return WUDI_TAG;
    }
}
