// Stand-in for MapLibre's org.maplibre.android.style.sources.GeoJsonSource: holds its features
// (org.maplibre.geojson, the real served package).
package org.maplibre.android.style.sources;

import org.maplibre.geojson.FeatureCollection;

public class GeoJsonSource extends Source {
    private final FeatureCollection features;

    public GeoJsonSource(String id, FeatureCollection features) {
        super(id);
        this.features = features;
    }

    public FeatureCollection getFeatureCollection() { return features; }
}
