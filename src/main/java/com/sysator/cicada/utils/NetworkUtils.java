/*
 * Static helpers that query the connectivity service through the application context from
 * CicadaApp to report whether any network is connected, whether the active one is Wi-Fi, and the
 * active network's type.
 */
package com.sysator.cicada.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.sysator.cicada.CicadaApp;

public class NetworkUtils {
    public static boolean isNetworkValid() {
        ConnectivityManager connectivityManager = (ConnectivityManager) CicadaApp.getMyApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // Scans every network, not only the active one, so any connected network makes this
            // true.
            NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
            if (info != null) {
                for (NetworkInfo networkInfo : info) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isWifi() {
        NetworkInfo info;
        ConnectivityManager connectivityManager = (ConnectivityManager) CicadaApp.getMyApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            info = connectivityManager.getActiveNetworkInfo();
        } else {
            info = null;
        }
        return (info != null && info.getType() == ConnectivityManager.TYPE_WIFI);
    }

    public static int getConnectivityType() {
        ConnectivityManager manager = (ConnectivityManager) CicadaApp.getMyApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // -1 means there is no active network; otherwise the value is a ConnectivityManager type
        // constant such as TYPE_WIFI.
        return info != null ? info.getType() : -1;
    }
}
