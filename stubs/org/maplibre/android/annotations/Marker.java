// Stand-in for MapLibre's org.maplibre.android.annotations.Marker: a point annotation on the map.
package org.maplibre.android.annotations;

import org.maplibre.android.geometry.LatLng;

public class Marker {
    private final LatLng position;
    private final String title;

    Marker(MarkerOptions options) {
        position = options.position;
        title = options.title;
    }

    public LatLng getPosition() { return position; }
    public String getTitle() { return title; }
}
