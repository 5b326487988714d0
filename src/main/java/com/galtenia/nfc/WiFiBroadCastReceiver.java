/*
 * Keeps AllSetting_Activity.is_wifi_enable in step with WifiManager on each broadcast, and
 * notifies the registered listener through updateNetworkConnection only when the state changed.
 */
package com.galtenia.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.security.mobile.AllSetting_Activity;

public class WiFiBroadCastReceiver extends BroadcastReceiver {
    private static NetworkConnectionInterface networkConnectionInterface;

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // getSystemService may return null, in which case the broadcast is dropped.
        if (wifiMgr != null) {
            // Comparing with the cached flag means a broadcast that repeats the current state, for
            // example enabling twice, calls no listener.
            if (AllSetting_Activity.is_wifi_enable != wifiMgr.isWifiEnabled()) {
                AllSetting_Activity.is_wifi_enable = wifiMgr.isWifiEnabled();
                if (networkConnectionInterface != null) {
                    networkConnectionInterface.updateNetworkConnection(wifiMgr.isWifiEnabled());
                }
            }
        }
    }

    /**
     * Only one listener is held; each registration replaces the last.
     */
    public static void setWiFiActivity(AllSetting_Activity act) {
        networkConnectionInterface = act;
    }
}
