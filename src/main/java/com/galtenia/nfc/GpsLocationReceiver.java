/*
 * Handles location provider change broadcasts by reading whether the GPS provider is on, storing
 * that in AllSetting_Activity.is_gps_enable, and passing it to the listener registered through
 * setgpsActivity.
 */
package com.galtenia.nfc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.security.mobile.AllSetting_Activity;

public class GpsLocationReceiver extends BroadcastReceiver {
    private static NetworkConnectionInterface networkConnectionInterface;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored; matches takes a regular expression, so each dot here matches
        // any character.
        if (intent.getAction().matches("android.location.PROVIDERS_CHANGED")) {
            LocationManager service = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);

            // AllSetting_Activity.is_gps_enable is rewritten on every providers change, not only when it
            // differs.
            if(service.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                AllSetting_Activity.is_gps_enable = true;
            }else{
                AllSetting_Activity.is_gps_enable = false;
            }
            // Unlike the other receivers here, the listener is called on every providers change
            // even when the GPS state did not change.
            if(networkConnectionInterface!=null)
            networkConnectionInterface.updateNetworkConnectiongps(service.isProviderEnabled(LocationManager.GPS_PROVIDER));


        }

    }

    public static void setgpsActivity(AllSetting_Activity act) {
        networkConnectionInterface = act;
    }

}
