// Stand-in for MapLibre's org.maplibre.android.maps.Style (the native map is not served here): the
// loaded style, its JSON (read from a file:// URI) and the sources and layers added at run time.
package org.maplibre.android.maps;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.maplibre.android.style.layers.Layer;
import org.maplibre.android.style.sources.Source;

public class Style {
    private final String uri;
    private final String json;
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();

    public interface OnStyleLoaded { void onStyleLoaded(Style style); }

    private Style(String uri, String json) {
        this.uri = uri;
        this.json = json;
    }

    public String getUri() { return uri; }
    public String getJson() { return json; }

    public void addSource(Source source) {
        // A duplicate id throws IllegalStateException here, while MapLibre throws
        // CannotAddSourceException.
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        sources.put(source.getId(), source);
    }

    public Source getSource(String id) { return sources.get(id); }

    public boolean removeSource(Source source) {
        for (Layer l : layers) {
            if (source.getId().equals(l.getSourceId())) return false;
        }
        return sources.remove(source.getId()) != null;
    }

    public void addLayer(Layer layer) {
        // The same holds for layers, where MapLibre throws CannotAddLayerException.
        if (getLayer(layer.getId()) != null) {
            throw new IllegalStateException("Layer " + layer.getId() + " already exists");
        }
        layers.add(layer);
    }

    public Layer getLayer(String id) {
        for (Layer l : layers) {
            if (l.getId().equals(id)) return l;
        }
        return null;
    }

    public boolean removeLayer(Layer layer) { return layers.remove(layer); }

    public List<Layer> getLayers() { return Collections.unmodifiableList(layers); }

    public static class Builder {
        private String uri;

        public Builder fromUri(String uri) { this.uri = uri; return this; }

        Style build() {
            String json = null;
            if (uri != null && uri.startsWith("file://")) {
                try {
                    json = new String(Files.readAllBytes(new File(uri.substring(7)).toPath()), StandardCharsets.UTF_8);
                } catch (IOException e) {
                    json = null;
                }
            }
            return new Style(uri, json);
        }
    }
}
