package com.cyrivia.otc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state from the ConnectivityManager.
 */
public class NetworkUtil {

    private static NetworkInfo getActiveInfo(Context context) {
        if (context == null) return null;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isAvailable();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * State of the mobile-data switch, read through the hidden getMobileDataEnabled with args;
     * false when it cannot be read.
     */
    public static boolean getMobileDataState(Context context, Object[] arg) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return (Boolean) cm.getClass().getMethod("getMobileDataEnabled").invoke(cm, arg);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Type name of the active network (e.g. WIFI, MOBILE), or "" without one.
     */
    public static String getNetWorkTypeName(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info == null ? "" : info.getTypeName();
    }
}
