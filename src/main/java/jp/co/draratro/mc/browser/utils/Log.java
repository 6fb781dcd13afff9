/*
 * Routes app logging to android.util.Log under one shared tag, prefixing the caller's tag in
 * brackets: e("NetworkUtil", "post: ") logs "[NetworkUtil] post: ".
 */
package jp.co.draratro.mc.browser.utils;

public class Log {
    private static final String LOG_TAG = "XperiaBrowser";

    // Debug output is disabled.
    public static void d(String tag, String message) {
    }

    public static void w(String tag, String message) {
        android.util.Log.w(LOG_TAG, String.format("[%1$s] %2$s", tag, message));
    }

    public static void e(String tag, String message) {
        android.util.Log.e(LOG_TAG, String.format("[%1$s] %2$s", tag, message));
    }

    public static void e(String tag, String message, Throwable throwable) {
        android.util.Log.e(LOG_TAG, String.format("[%1$s] %2$s", tag, message), throwable);
    }
}
