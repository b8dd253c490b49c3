/*
 * Reads the Wi-Fi MAC address through WifiManager and caches it with colons removed, e.g.
 * "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff".
 */
package com.lansavik.sta.log.device;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public final class MacAddressUtil {

    private static String cachedMac = null;

    public static String getMacAddress(Context context) {
        // The cache stays null when no MAC is found, so each later call queries WifiManager again.
        if (cachedMac == null) {
            try {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    WifiInfo wi = wifiManager.getConnectionInfo();
                    if (wi != null) {
                        String mac = wi.getMacAddress();
                        if (mac != null) {
                            cachedMac = mac.replaceAll(":", "");
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return cachedMac;
    }
}
