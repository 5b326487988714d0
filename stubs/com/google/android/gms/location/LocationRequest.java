/*
 * Stand-in for play-services-location's LocationRequest: priority, interval and the smallest
 * distance between updates and the batching delay, as the platform LocationManager takes them.
 */
package com.google.android.gms.location;

public final class LocationRequest {
    private final int priority;
    private final long intervalMillis;
    private final long minUpdateIntervalMillis;
    private final float minUpdateDistanceMeters;
    private final long maxUpdateDelayMillis;

    private LocationRequest(Builder b) {
        priority = b.priority;
        intervalMillis = b.intervalMillis;
        // Unlike play-services-location, whose builder rejects a negative interval or distance
        // with IllegalArgumentException, this stub checks no argument, and any negative minimum
        // interval, not just the -1 default, falls back to the interval.
        minUpdateIntervalMillis = b.minUpdateIntervalMillis < 0 ? b.intervalMillis : b.minUpdateIntervalMillis;
        minUpdateDistanceMeters = b.minUpdateDistanceMeters;
        maxUpdateDelayMillis = b.maxUpdateDelayMillis;
    }

    public int getPriority() { return priority; }
    public long getIntervalMillis() { return intervalMillis; }
    public long getMinUpdateIntervalMillis() { return minUpdateIntervalMillis; }
    public float getMinUpdateDistanceMeters() { return minUpdateDistanceMeters; }
    public long getMaxUpdateDelayMillis() { return maxUpdateDelayMillis; }

    public static final class Builder {
        private final int priority;
        private final long intervalMillis;
        private long minUpdateIntervalMillis = -1;
        private float minUpdateDistanceMeters = 0f;
        private long maxUpdateDelayMillis = 0;

        public Builder(int priority, long intervalMillis) {
            this.priority = priority;
            this.intervalMillis = intervalMillis;
        }

        public Builder setMinUpdateIntervalMillis(long millis) {
            minUpdateIntervalMillis = millis;
            return this;
        }

        public Builder setMinUpdateDistanceMeters(float meters) {
            minUpdateDistanceMeters = meters;
            return this;
        }

        public Builder setMaxUpdateDelayMillis(long millis) {
            maxUpdateDelayMillis = millis;
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(this);
        }
    }
}
