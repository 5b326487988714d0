// Stand-in for MapLibre's org.maplibre.android.geometry.LatLngBounds: a north/east/south/west box.
package org.maplibre.android.geometry;

public class LatLngBounds {
    public final double latitudeNorth, longitudeEast, latitudeSouth, longitudeWest;

    private LatLngBounds(double north, double east, double south, double west) {
        latitudeNorth = north; longitudeEast = east; latitudeSouth = south; longitudeWest = west;
    }

    public static LatLngBounds from(double latNorth, double lonEast, double latSouth, double lonWest) {
        return new LatLngBounds(latNorth, lonEast, latSouth, lonWest);
    }

    public LatLng getCenter() {
        return new LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
    }
}
