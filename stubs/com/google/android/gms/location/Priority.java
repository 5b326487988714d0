/*
 * Stand-in for play-services-location (fused location needs the Google Play services app, which no
 * machine here has): the priorities the app's code names, with Google's values.
 */
package com.google.android.gms.location;

public final class Priority {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    private Priority() {}
}
