/*
 * Draws a GeoDataset's polygons, lines and points onto a MapLibre style, with one GeoJSON source
 * and one layer per geometry kind and per "_layer" property value. render fetches the style and
 * runs the three draw passes in a fixed order. Each pass groups items by "_layer", builds ids from
 * the sanitized name, and removes any earlier layer and source with those ids. It then turns the
 * items into a FeatureCollection and adds a fresh source and a styled layer. Colours come from
 * GeoJsonStyle.colorFor per group name and become "#RRGGBB" strings through the helpers at the
 * end.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

import android.graphics.Color
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLngBounds
import org.maplibre.android.maps.MapLibreMap
import org.maplibre.android.maps.Style
import org.maplibre.android.style.layers.CircleLayer
import org.maplibre.android.style.layers.FillLayer
import org.maplibre.android.style.layers.LineLayer
import org.maplibre.android.style.layers.PropertyFactory
import org.maplibre.android.style.sources.GeoJsonSource
import org.maplibre.geojson.Feature
import org.maplibre.geojson.FeatureCollection
import org.maplibre.geojson.LineString
import org.maplibre.geojson.Point
import org.maplibre.geojson.Polygon

object GeoJsonMapLibreRenderer {

    /**
     * Отрисовать GeoJSON на MapLibreMap:
     * - Полигоны: fill + нормальная обводка outline в цвет слоя
     * - Линии: line
     * - Точки: CircleLayer с тонкой обводкой темнее заливки
     *
     * Все source/layer id стабилизированы в рамках имени слоя (свойство "_layer")
     * и пересоздаются при повторном вызове.
     */
    fun render(map: MapLibreMap, ds: GeoDataset) {
        // If the map has no style loaded yet, nothing is drawn and no earlier layers are removed.
        val style = map.style ?: return

        // Each pass adds its layers on top of the style, so polygons sit below lines and points
        // sit on top. A repeat call keeps the same stacking because every layer is removed and
        // re-added.
        drawPolygons(style, ds)
        drawLines(style, ds)
        drawPoints(style, ds)
    }

    // -----------------------------
    // ПОЛИГОНЫ
    // -----------------------------
    private fun drawPolygons(style: Style, ds: GeoDataset) {
        // Items with no props or no "_layer" entry fall into the "Default" group.
        val groups = ds.polygons.groupBy { it.props?.get("_layer")?.asString ?: "Default" }

        groups.forEach { (layerName, items) ->
            if (items.isEmpty()) return@forEach

            // Names that differ only in characters sanitizeId replaces, such as "a b" and "a-b",
            // give the same ids, so the later group replaces the earlier group's source and layer.
            val sourceId = "geo_poly_src_${sanitizeId(layerName)}"
            val layerId  = "geo_poly_layer_${sanitizeId(layerName)}"

            // чистим старое
            removeLayerSafe(style, layerId)
            // The layer is removed first because it references the source. Both helpers do nothing
            // when the id is absent.
            removeSourceSafe(style, sourceId)

            // собираем features (берем только внешний ring)
            val features = items.mapNotNull { poly ->
                val outer = poly.rings.firstOrNull() ?: return@mapNotNull null
                // Only the first ring is used, so inner rings (holes) are not drawn, and an item
                // with no rings is skipped. Points are built longitude first, as GeoJSON requires.
                val pts = outer.map { p -> Point.fromLngLat(p.longitude, p.latitude) }
                val polygon = Polygon.fromLngLats(listOf(pts))
                val f = Feature.fromGeometry(polygon)

                // Only string properties are copied onto the feature; numbers, booleans and nested
                // values are dropped.
                poly.props?.entrySet()?.forEach { (k, v) ->
                    if (v.isJsonPrimitive && v.asJsonPrimitive.isString) {
                        f.addStringProperty(k, v.asString)
                    }
                }
                f
            }
            // A group whose items all lack rings adds nothing, so its old layer stays removed.
            if (features.isEmpty()) return@forEach

            val fc = FeatureCollection.fromFeatures(features)
            val strokeColor = GeoJsonStyle.colorFor(layerName)
            val fillColor   = withAlpha(strokeColor, 0x33) // полупрозрачная заливка

            val src = GeoJsonSource(sourceId, fc)
            style.addSource(src)

            val layer = FillLayer(layerId, sourceId).withProperties(
                PropertyFactory.fillColor(colorToString(fillColor)),
                PropertyFactory.fillOutlineColor(colorToString(strokeColor)),
                PropertyFactory.fillOpacity(0.7f)
            )
            style.addLayer(layer)
        }
    }

    // -----------------------------
    // ЛИНИИ
    // -----------------------------
    private fun drawLines(style: Style, ds: GeoDataset) {
        val groups = ds.lines.groupBy { it.props?.get("_layer")?.asString ?: "Default" }

        groups.forEach { (layerName, items) ->
            if (items.isEmpty()) return@forEach

            val sourceId = "geo_line_src_${sanitizeId(layerName)}"
            val layerId  = "geo_line_layer_${sanitizeId(layerName)}"

            removeLayerSafe(style, layerId)
            removeSourceSafe(style, sourceId)

            val features = items.mapNotNull { ln ->
                if (ln.positions.isEmpty()) return@mapNotNull null
                val pts = ln.positions.map { p -> Point.fromLngLat(p.longitude, p.latitude) }
                val f = Feature.fromGeometry(LineString.fromLngLats(pts))

                ln.props?.entrySet()?.forEach { (k, v) ->
                    if (v.isJsonPrimitive && v.asJsonPrimitive.isString) {
                        f.addStringProperty(k, v.asString)
                    }
                }
                f
            }
            if (features.isEmpty()) return@forEach

            val fc = FeatureCollection.fromFeatures(features)
            val color = GeoJsonStyle.colorFor(layerName)

            val src = GeoJsonSource(sourceId, fc)
            style.addSource(src)

            val layer = LineLayer(layerId, sourceId).withProperties(
                PropertyFactory.lineColor(colorToString(color)),
                PropertyFactory.lineWidth(2.5f),
                PropertyFactory.lineOpacity(1f)
            )
            style.addLayer(layer)
        }
    }

    // -----------------------------
    // ТОЧКИ
    // -----------------------------
    private fun drawPoints(style: Style, ds: GeoDataset) {
        val groups = ds.points.groupBy { it.props?.get("_layer")?.asString ?: "Default" }

        groups.forEach { (layerName, items) ->
            if (items.isEmpty()) return@forEach

            val sourceId = "geo_pt_src_${sanitizeId(layerName)}"
            val layerId  = "geo_pt_layer_${sanitizeId(layerName)}"

            removeLayerSafe(style, layerId)
            removeSourceSafe(style, sourceId)

            // Unlike polygons and lines, every point becomes a feature, so a non-empty group
            // always adds a source and a layer.
            val features = items.map { pt ->
                val p = pt.position
                val f = Feature.fromGeometry(Point.fromLngLat(p.longitude, p.latitude))
                pt.props?.entrySet()?.forEach { (k, v) ->
                    if (v.isJsonPrimitive && v.asJsonPrimitive.isString) {
                        f.addStringProperty(k, v.asString)
                    }
                }
                f
            }
            val fc = FeatureCollection.fromFeatures(features)

            val fill = GeoJsonStyle.colorFor(layerName)
            // The stroke keeps each RGB channel at 75 percent of the fill; for example, a red
            // channel of 200 becomes 150.
            val stroke = darken(fill, 0.75f)

            val src = GeoJsonSource(sourceId, fc)
            style.addSource(src)

            val layer = CircleLayer(layerId, sourceId).withProperties(
                PropertyFactory.circleRadius(4.5f),
                PropertyFactory.circleColor(colorToString(fill)),
                PropertyFactory.circleStrokeWidth(1.5f),
                PropertyFactory.circleStrokeColor(colorToString(stroke)),
                PropertyFactory.circleOpacity(0.9f)
            )
            style.addLayer(layer)
        }
    }

    // -----------------------------
    // ВСПОМОГАТЕЛЬНЫЕ
    // -----------------------------
    private fun fitToBbox(map: MapLibreMap, ds: GeoDataset) {
        val b = ds.bbox ?: return
        // The bbox is read in GeoJSON order [west, south, east, north], while LatLngBounds.from
        // takes north, east, south, west.
        val south = b[1]; val west = b[0]; val north = b[3]; val east = b[2]
        val bounds = LatLngBounds.from(north, east, south, west)
        // Eases the camera to fit the bounds with 80 pixels of padding.
        map.easeCamera(CameraUpdateFactory.newLatLngBounds(bounds, 80))
    }

    /**
     * Every character outside ASCII letters, digits and underscore becomes an underscore; for
     * example, "Roads 2/A" becomes "Roads_2_A".
     */
    private fun sanitizeId(raw: String): String =
        raw.replace("[^A-Za-z0-9_]".toRegex(), "_")

    // Наложить альфу (AARRGGBB)
    private fun withAlpha(argb: Int, alphaHex: Int): Int {
        // Only the low byte of alphaHex is kept; for 0xFF3366CC and 0x33 the result is 0x333366CC.
        val a = (alphaHex and 0xFF) shl 24
        return (argb and 0x00FFFFFF) or a
    }

    private fun darken(argb: Int, factor: Float): Int {
        // Alpha passes through unchanged. Channels are truncated toward zero, and the clamp keeps
        // factors above 1 from exceeding 255.
        val a = Color.alpha(argb)
        val r = ((Color.red(argb) * factor).toInt()).coerceIn(0, 255)
        val g = ((Color.green(argb) * factor).toInt()).coerceIn(0, 255)
        val b = ((Color.blue(argb) * factor).toInt()).coerceIn(0, 255)
        return Color.argb(a, r, g, b)
    }

    // ВАЖНО: у Android Color.argb -> #AARRGGBB, у MapLibre PropertyFactory ждёт #RRGGBB (без альфы).
    private fun colorToString(argb: Int): String {
        // Dropping the alpha byte first keeps the output at six hex digits; for example,
        // 0xFF3366CC gives "#3366CC".
        val rgb = argb and 0xFFFFFF
        return "#%06X".format(rgb)
    }

    private fun removeLayerSafe(style: Style, id: String) {
        // Any exception from lookup or removal is swallowed so that a redraw carries on.
        try { style.getLayer(id)?.let { style.removeLayer(it) } } catch (_: Exception) {}
    }

    private fun removeSourceSafe(style: Style, id: String) {
        try { style.getSource(id)?.let { style.removeSource(it) } } catch (_: Exception) {}
    }
}
