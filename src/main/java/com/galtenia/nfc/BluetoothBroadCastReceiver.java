/*
 * Mirrors the Bluetooth adapter's on/off state into AllSetting_Activity.is_bluethooth_enable on
 * each broadcast, and passes changes to the single listener stored by setBluetoothActivity.
 */
package com.galtenia.nfc;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.security.mobile.AllSetting_Activity;

public class BluetoothBroadCastReceiver extends BroadcastReceiver {
    private static NetworkConnectionInterface networkConnectionInterface;

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Devices without Bluetooth have no default adapter, so nothing is updated.
        if (bluetoothAdapter != null) {

            // Only a change from the cached flag triggers the callback, so repeated broadcasts
            // with the same state stay silent.
            if (AllSetting_Activity.is_bluethooth_enable != bluetoothAdapter.isEnabled()) {
                AllSetting_Activity.is_bluethooth_enable = bluetoothAdapter.isEnabled();

                if (networkConnectionInterface != null) {
                    networkConnectionInterface.updateNetworkConnectionbluetooth(bluetoothAdapter.isEnabled());
                }
            }
        }

    }


    public static void setBluetoothActivity(AllSetting_Activity act) {
        networkConnectionInterface = act;
    }

}
