// Stand-in for MapLibre's org.maplibre.android.maps.MapLibreMap (the native map is not served
// here): keeps what the code sets on it (style, camera, markers, polygons, click listeners) so that
// it can be read back; nothing is drawn.
package org.maplibre.android.maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.maplibre.android.annotations.Marker;
import org.maplibre.android.annotations.MarkerOptions;
import org.maplibre.android.annotations.Polygon;
import org.maplibre.android.annotations.PolygonOptions;
import org.maplibre.android.camera.CameraPosition;
import org.maplibre.android.camera.CameraUpdate;
import org.maplibre.android.geometry.LatLng;

public final class MapLibreMap {
    private Style style;
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private OnMarkerClickListener onMarkerClickListener;
    private OnPolygonClickListener onPolygonClickListener;

    public interface OnMarkerClickListener { boolean onMarkerClick(Marker marker); }
    public interface OnPolygonClickListener { void onPolygonClick(Polygon polygon); }

    MapLibreMap() {}

    /** Null until a style has loaded, as in the real map. */
    public Style getStyle() { return style; }

    /** Loads the style (a file:// JSON is read) and then calls back, as the real map does once loaded. */
    public void setStyle(Style.Builder builder, Style.OnStyleLoaded callback) {
        style = builder.build();
        if (callback != null) callback.onStyleLoaded(style);
    }

    public CameraPosition getCameraPosition() { return cameraPosition; }
    public void setCameraPosition(CameraPosition position) { cameraPosition = position; }
    public void easeCamera(CameraUpdate update) { cameraPosition = update.getCameraPosition(this); }
    public void animateCamera(CameraUpdate update) { cameraPosition = update.getCameraPosition(this); }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = options.getMarker();
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = options.getPolygon();
        polygons.add(polygon);
        return polygon;
    }

    public List<Marker> getMarkers() { return Collections.unmodifiableList(markers); }
    public List<Polygon> getPolygons() { return Collections.unmodifiableList(polygons); }

    /** Removes every annotation (markers and polygons); the style's sources and layers stay. */
    public void clear() {
        markers.clear();
        polygons.clear();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) { onMarkerClickListener = listener; }
    public void setOnPolygonClickListener(OnPolygonClickListener listener) { onPolygonClickListener = listener; }

    /** A tap on an annotation, as the real map reports it. */
    public boolean performClick(Marker marker) {
        return onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker);
    }

    public void performClick(Polygon polygon) {
        if (onPolygonClickListener != null) onPolygonClickListener.onPolygonClick(polygon);
    }
}
