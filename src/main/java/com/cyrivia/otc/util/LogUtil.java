/*
 * Wraps android.util.Log so that every call is dropped unless the static isDebug flag is true.
 */
package com.cyrivia.otc.util;

import android.util.Log;

public class LogUtil {
    /**
     * Tag used only by the one-argument i overload.
     */
    private static String TAG = "sam.lee";
    /**
     * Public and mutable: setting it to false at runtime silences every method here.
     */
    public static boolean isDebug = true;
    /**
     * Read through isNoEncode; no logging method here consults it.
     */
    public static boolean noEncode = false;

    public static boolean isNoEncode() {
        return noEncode;
    }

    public static void v(String tag, String msg) {
        if (isDebug) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (isDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isDebug) {
            Log.i(TAG, msg);
        }
    }
}
