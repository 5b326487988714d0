// Stand-in for MapLibre's org.maplibre.android.annotations.Polygon: a filled area on the map.
package org.maplibre.android.annotations;

import java.util.ArrayList;
import java.util.List;
import org.maplibre.android.geometry.LatLng;

/**
 * Fixed once built, while MapLibre's Polygon has setters for points and colours.
 */
public class Polygon {
    private final List<LatLng> points;
    private final int fillColor;
    private final int strokeColor;

    Polygon(PolygonOptions options) {
        points = new ArrayList<>(options.points);
        fillColor = options.fillColor;
        strokeColor = options.strokeColor;
    }

    public List<LatLng> getPoints() { return points; }
    public int getFillColor() { return fillColor; }
    public int getStrokeColor() { return strokeColor; }
}
