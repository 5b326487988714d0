/*
 * Stand-in for WifiApManager of the wifi-hotspot-utils library, which no registry here serves. Like
 * the library, it reaches WifiManager's hidden hotspot methods by reflection: setWifiApEnabled, or
 * startSoftAp/stopSoftAp on the Android versions that dropped it.
 */
package com.whitebyte.wifihotspotutils;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

public class WifiApManager {
    private static final String TAG = "WifiApManager";
    private final WifiManager mWifiManager;

    public WifiApManager(Context context) {
        mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /** Turns the hotspot on (Wi-Fi off first: the radio can't be both) or off; false when refused. */
    public boolean setWifiApEnabled(WifiConfiguration wifiConfig, boolean enabled) {
        try {
            if (enabled) {
                mWifiManager.setWifiEnabled(false);
            }
            try {
                return (Boolean) mWifiManager.getClass()
                        .getMethod("setWifiApEnabled", WifiConfiguration.class, boolean.class)
                        .invoke(mWifiManager, wifiConfig, enabled);
            } catch (NoSuchMethodException e) {
                return enabled
                        ? (Boolean) mWifiManager.getClass().getMethod("startSoftAp", WifiConfiguration.class).invoke(mWifiManager, wifiConfig)
                        : (Boolean) mWifiManager.getClass().getMethod("stopSoftAp").invoke(mWifiManager);
            }
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
    }

    public boolean isWifiApEnabled() {
        try {
            return (Boolean) mWifiManager.getClass().getMethod("isWifiApEnabled").invoke(mWifiManager);
        } catch (Exception e) {
            Log.e(TAG, "", e);
            return false;
        }
    }
}
