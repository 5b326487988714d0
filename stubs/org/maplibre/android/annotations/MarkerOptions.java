// Stand-in for MapLibre's org.maplibre.android.annotations.MarkerOptions: builds a Marker.
package org.maplibre.android.annotations;

import org.maplibre.android.geometry.LatLng;

public class MarkerOptions {
    LatLng position;
    String title;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    /**
     * A null position doesn't throw, unlike MapLibre.
     */
    public Marker getMarker() { return new Marker(this); }
}
