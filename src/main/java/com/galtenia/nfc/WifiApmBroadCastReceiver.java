/*
 * Tracks hotspot state: each broadcast builds a WifiApManager and compares isWifiApEnabled with
 * AllSetting_Activity.is_wifi_hotspot_enable. On a change it stores the value and notifies the
 * listener set by setWifiHotspot.
 */
package com.galtenia.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.mobile.AllSetting_Activity;
import com.whitebyte.wifihotspotutils.WifiApManager;

public class WifiApmBroadCastReceiver extends BroadcastReceiver {
    private static NetworkConnectionInterface networkConnectionInterface;

    @Override
    public void onReceive(Context context, Intent intent) {
        WifiApManager wifiApManager = new WifiApManager(context);
        if (wifiApManager != null) {
            if (AllSetting_Activity.is_wifi_hotspot_enable != wifiApManager.isWifiApEnabled()) {
                AllSetting_Activity.is_wifi_hotspot_enable = wifiApManager.isWifiApEnabled();
                if (networkConnectionInterface != null) {
                    // The flag just written is passed, so the listener gets exactly the value that
                    // was stored.
                    networkConnectionInterface.updateWifiHotspot(AllSetting_Activity.is_wifi_hotspot_enable);
                }
            }
        }
    }

    /**
     * Replaces any earlier listener; because the field is static, it is shared by all instances of
     * this receiver.
     */
    public static void setWifiHotspot(AllSetting_Activity act) {
        networkConnectionInterface = act;
    }
}
