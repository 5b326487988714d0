// Stand-in for MapLibre's org.maplibre.android.style.layers.LineLayer.
package org.maplibre.android.style.layers;

/**
 * withProperties returns Layer here, while MapLibre's returns LineLayer.
 */
public class LineLayer extends Layer {
    public LineLayer(String layerId, String sourceId) { super(layerId, sourceId); }
}
