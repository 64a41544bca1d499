/*
 * Reports whether the active network is connected, and whether it is Wi-Fi or mobile.
 */
package com.evdavan.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Whether the device is online, and on which kind of network.
 */
public final class NetworkUtils {

    private final Context context;

    private NetworkUtils(Context context) {
        // Holds the application context so a passed Activity is not retained.
        this.context = context.getApplicationContext();
    }

    public static NetworkUtils getInstance(Context context) {
        // Returns a new instance on each call.
        return new NetworkUtils(context);
    }

    private NetworkInfo getActiveNetwork() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network, this returns null, so the checks
        // report offline and the type is -1.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = getActiveNetwork();
        return info != null && info.isConnected();
    }

    public boolean isConnected() {
        return isNetworkAvailable();
    }

    public boolean isAvailable() {
        return isNetworkAvailable();
    }

    /**
     * 1 for Wi-Fi, 0 for mobile, -1 for anything else or none.
     */
    public int getNetworkType() {
        NetworkInfo info = getActiveNetwork();
        if (info == null) {
            return -1;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        // Other connection types, such as Ethernet or VPN, give -1, the same as no network.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? 0 : -1;
    }
}
