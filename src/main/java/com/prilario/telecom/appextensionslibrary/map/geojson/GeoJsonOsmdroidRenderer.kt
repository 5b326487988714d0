/*
 * Draws a GeoDataset onto an osmdroid MapView as overlays. Each polygon and each line becomes its
 * own overlay, and points are grouped by layer into pairs of fast point overlays. All colors come
 * from the "_layer" property through GeoJsonStyle.colorFor. render runs the three draw steps in a
 * fixed order, then records the overlays they appended in a weak map keyed by the map, so the next
 * render on that map removes exactly those and leaves other overlays in place.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

import android.graphics.Color
import android.graphics.Paint
import java.util.WeakHashMap
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Overlay
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlay
import org.osmdroid.views.overlay.simplefastpoint.SimpleFastPointOverlayOptions
import org.osmdroid.views.overlay.simplefastpoint.SimplePointTheme

object GeoJsonOsmdroidRenderer {

    /** The overlays the last render put on each map. */
    private val rendered = WeakHashMap<MapView, List<Overlay>>()

    /**
     * Polygons are added first, then lines, then points. Overlays draw in list order, so points
     * end up on top. A later render on the same map first removes the overlays of the earlier one;
     * other overlays stay.
     */
    fun render(map: MapView, ds: GeoDataset) {
        // On the first render for a map, remove returns null and nothing is taken off the map.
        rendered.remove(map)?.let { map.overlays.removeAll(it.toSet()) }
        // Overlays at and after this index belong to this render, because the draw steps only
        // append.
        val first = map.overlays.size
        drawPolygons(map, ds)
        drawLines(map, ds)
        drawPoints(map, ds)
        // A subList is a view of the live list, so toList copies the slice; the stored overlays
        // then stay fixed while the map's list changes later.
        rendered[map] = map.overlays.subList(first, map.overlays.size).toList()
        map.invalidate()
    }


    private fun drawLines(map: MapView, ds: GeoDataset) {
        ds.lines.forEach { ls ->
            val layerName = ls.props?.get("_layer")?.asString
            // A missing props object or "_layer" value gives null, which colorFor turns into the
            // Default color.
            val color = GeoJsonStyle.colorFor(layerName)

            val poly = Polyline().apply {
                setPoints(ls.positions.map { GeoPoint(it.latitude, it.longitude) })
                outlinePaint.apply {
                    isAntiAlias = true
                    this.color = color
                    strokeWidth = 4f
                }
            }
            map.overlays.add(poly)
        }
    }

    private fun drawPolygons(map: MapView, ds: GeoDataset) {
        ds.polygons.forEach { pg ->
            val layerName = pg.props?.get("_layer")?.asString
            val stroke = GeoJsonStyle.colorFor(layerName)
            // 0x33 is 51 of 255 alpha, about 20% opaque; for example, stroke #FF1570EF becomes
            // fill #331570EF.
            val fill = withAlpha(stroke, 0x33) // 20% непрозрачности

            val poly = Polygon(map).apply {
                // Only the first ring is drawn and any further rings are not; a polygon with no
                // rings gets an empty point list.
                points = pg.rings.firstOrNull()?.map {
                    GeoPoint(it.latitude, it.longitude)
                } ?: emptyList()

                outlinePaint.isAntiAlias = true
                outlinePaint.color = stroke
                outlinePaint.strokeWidth = 3f

                fillPaint.isAntiAlias = true
                fillPaint.color = fill
            }
            map.overlays.add(poly)
        }
    }

    private fun drawPoints(map: MapView, ds: GeoDataset) {
        // Points with no props or no "_layer" fall into the "Default" group, and each group gets
        // its own pair of overlays.
        val byLayer = ds.points.groupBy { it.props?.get("_layer")?.asString ?: "Default" }

        byLayer.forEach { (layer, pts) ->
            val color = GeoJsonStyle.colorFor(layer)

            // The outline and fill overlays share this one theme, so both draw the same
            // coordinates.
            val theme = SimplePointTheme(
                pts.map { GeoPoint(it.position.latitude, it.position.longitude) },
                false
            )

            // === BORDER (Обводка) — рисуем первым, чтобы оказался под заливкой
            val outlinePaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                // Each channel is scaled by 0.75 and truncated, so #12B76A gives red 13, green 137
                // and blue 79; alpha is kept.
                this.color = darken(color, 0.75f)
            }

            // The outline radius of 7.5 is larger than the fill radius of 6, so a darker ring 1.5
            // units wide shows around each filled dot.
            val outlineOptions = SimpleFastPointOverlayOptions()
                .setPointStyle(outlinePaint)
                .setRadius(7.5f)
                .setCellSize(15)
                .setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.NO_OPTIMIZATION)
                .setIsClickable(false)

            // === FILL (Заливка) — рисуем поверх
            val fillPaint = Paint().apply {
                isAntiAlias = true
                style = Paint.Style.FILL
                this.color = color
            }

            val fillOptions = SimpleFastPointOverlayOptions()
                .setPointStyle(fillPaint)
                .setRadius(6f)
                .setCellSize(15)
                .setAlgorithm(SimpleFastPointOverlayOptions.RenderingAlgorithm.NO_OPTIMIZATION)
                .setIsClickable(false)

            val outlineOverlay = SimpleFastPointOverlay(theme, outlineOptions)
            val fillOverlay    = SimpleFastPointOverlay(theme, fillOptions)
            // The outline is added before the fill, so within a layer the fill draws on top; later
            // layers draw over earlier ones.
            map.overlays.add(outlineOverlay)
            map.overlays.add(fillOverlay)
        }
    }


    private fun fitToBbox(map: MapView, ds: GeoDataset) {
        val b = ds.bbox ?: return
        val minLng = b[0]; val minLat = b[1]; val maxLng = b[2]; val maxLat = b[3]

        // Создаём bbox без BoundingBox.fromGeoPoints
        val bbox = org.osmdroid.util.BoundingBox(maxLat, maxLng, minLat, minLng)

        // Масштаб/центр под bbox
        map.controller.zoomToSpan(bbox.latitudeSpan, bbox.longitudeSpanWithDateLine)
        map.controller.setCenter(bbox.centerWithDateLine)
        map.zoomToBoundingBox(bbox, false, 80)
    }



    // helpers
    private fun withAlpha(argb: Int, alphaHex: Int): Int {
        // Only the low byte of alphaHex is used, and it replaces the color's own alpha while the
        // RGB bits pass through unchanged.
        val a = (alphaHex and 0xFF) shl 24
        return a or (argb and 0x00FFFFFF)
    }
    private fun darken(argb: Int, factor: Float): Int {
        val a = Color.alpha(argb)
        // coerceIn keeps each channel within 0..255 even when the factor is above 1 or below 0.
        val r = (Color.red(argb)   * factor).toInt().coerceIn(0,255)
        val g = (Color.green(argb) * factor).toInt().coerceIn(0,255)
        val b = (Color.blue(argb)  * factor).toInt().coerceIn(0,255)
        return Color.argb(a, r, g, b)
    }
}
