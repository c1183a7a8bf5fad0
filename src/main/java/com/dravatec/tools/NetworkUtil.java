/*
 * Answers connectivity questions from ConnectivityManager's active network and WifiManager's
 * connection info, with checkNetWork adding a toast on top of isNetworkConnected. Each query
 * returns false or null when the system service or its info is absent.
 */
package com.dravatec.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.Toast;

public class NetworkUtil {
    /**
     * Toasts msg when there is no connection.
     */
    public static boolean checkNetWork(Context context, String msg) {
        boolean connected = isNetworkConnected(context);
        if (!connected) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
        return connected;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // No active network gives null here and so false.
        return info != null && info.isConnected();
    }

    public static boolean getNetWorkIsWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // Looks only at the active network's type, not at whether it is connected.
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * The SSID without quotes, or null when unknown.
     */
    public static String getWifiSsid(Context context) {
        // WIFI_SERVICE is fetched from the application context.
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        // Android reports a named network's SSID in double quotes; e.g. "\"MyCam\"" becomes MyCam.
        return info.getSSID().replace("\"", "");
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
