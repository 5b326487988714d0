// Stand-in for MapLibre's org.maplibre.android.camera.CameraUpdate: a move of the camera.
package org.maplibre.android.camera;

import org.maplibre.android.maps.MapLibreMap;

public interface CameraUpdate {
    CameraPosition getCameraPosition(MapLibreMap map);
}
