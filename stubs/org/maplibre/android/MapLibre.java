// Stand-in for MapLibre's org.maplibre.android.MapLibre (native renderer, not served here): the
// library's entry point, which MapView needs before it is inflated.
package org.maplibre.android;

import android.content.Context;

public final class MapLibre {
    private static MapLibre instance;
    private MapLibre() {}

    public static synchronized MapLibre getInstance(Context context) {
        if (instance == null) instance = new MapLibre();
        return instance;
    }
}
