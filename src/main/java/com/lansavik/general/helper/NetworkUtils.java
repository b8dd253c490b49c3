package com.lansavik.general.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.provider.Settings;

import z.hol.util.net.NetworkUtil;

/** Connectivity checks; isNetworkAvailable, isNetworkConnected and isConnected mean the same. */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = NetworkUtil.getActiveNetwork(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static int getNetworkType(Context context) {
        return NetworkUtil.getNetworkType(context);
    }

    public static void openNetworkSettings(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
