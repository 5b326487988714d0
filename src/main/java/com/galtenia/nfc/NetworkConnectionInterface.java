/*
 * Callbacks the broadcast receivers use to report Wi-Fi, Bluetooth, GPS and hotspot enabled-state
 * changes.
 */
package com.galtenia.nfc;

public interface NetworkConnectionInterface {
    void updateNetworkConnection(boolean enable);
    void updateNetworkConnectionbluetooth(boolean enable);
    void updateNetworkConnectiongps(boolean enable);
    void updateWifiHotspot(boolean enable);
}
