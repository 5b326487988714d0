// Stand-in for MapLibre's org.maplibre.android.style.layers.FillLayer.
package org.maplibre.android.style.layers;

/**
 * withProperties returns Layer here, while MapLibre's returns FillLayer.
 */
public class FillLayer extends Layer {
    public FillLayer(String layerId, String sourceId) { super(layerId, sourceId); }
}
