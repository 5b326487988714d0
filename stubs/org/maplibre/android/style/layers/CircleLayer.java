// Stand-in for MapLibre's org.maplibre.android.style.layers.CircleLayer.
package org.maplibre.android.style.layers;

/**
 * withProperties returns Layer here, while MapLibre's returns CircleLayer.
 */
public class CircleLayer extends Layer {
    public CircleLayer(String layerId, String sourceId) { super(layerId, sourceId); }
}
