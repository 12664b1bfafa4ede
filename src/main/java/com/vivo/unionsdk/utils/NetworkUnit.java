/*
 * Looks up the active network through the application context's ConnectivityManager. It answers
 * whether that network is connected and what kind it is.
 */
package com.vivo.unionsdk.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Reads the active network from ConnectivityManager.
 */
public class NetworkUnit {

    public static boolean isNetConnected(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile" or the lower-cased type name of another network; "none" when nothing is
     * connected.
     */
    public static String getConnectionType(Context context) {
        NetworkInfo info = getActiveNetwork(context);
        // A network that is present but still connecting counts as "none", the same as having no
        // network.
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            return "mobile";
        }
        // String.valueOf turns a null type name into "null". An ethernet network, for example,
        // gives "ethernet".
        return String.valueOf(info.getTypeName()).toLowerCase(Locale.ROOT);
    }

    private static NetworkInfo getActiveNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active. Both public methods treat that
        // as not connected.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
