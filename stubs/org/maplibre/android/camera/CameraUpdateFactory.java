// Stand-in for MapLibre's org.maplibre.android.camera.CameraUpdateFactory: the camera moves the
// code asks for, computed on the current camera position (no viewport, so bounds keep the zoom).
package org.maplibre.android.camera;

import org.maplibre.android.geometry.LatLng;
import org.maplibre.android.geometry.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {}

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return map -> new CameraPosition(bounds.getCenter(), map.getCameraPosition().zoom);
    }

    public static CameraUpdate newLatLng(LatLng target) {
        return map -> new CameraPosition(target, map.getCameraPosition().zoom);
    }

    public static CameraUpdate zoomIn() {
        return map -> new CameraPosition(map.getCameraPosition().target, map.getCameraPosition().zoom + 1);
    }

    public static CameraUpdate zoomOut() {
        return map -> new CameraPosition(map.getCameraPosition().target, map.getCameraPosition().zoom - 1);
    }
}
