/*
 * Stand-in for play-services-location's LocationServices (not served here): hands out a
 * FusedLocationProviderClient that works through the platform LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {
    private LocationServices() {}

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
