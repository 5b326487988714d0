/*
 * Reads GeoJSON files from disk and turns their points, lines and polygons into MapLibre LatLng
 * lists inside one GeoDataset, together with an overall bounding box. loadFromFiles drives
 * everything: it parses each file, hands the root to parseRoot, which dispatches to parseFeature
 * and parseGeometry, and these append to the shared dataset's point, line and polygon lists. The
 * bounding box comes from the files' own bbox members when present, otherwise it is computed from
 * every parsed coordinate once all files are read.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.io.File
import org.maplibre.android.geometry.LatLng

/** Нативный парсер GeoJSON в геометрию MapLibre Android. */
object GeoJsonCore {

    private val gson = Gson()

    /**
     * All paths feed the same dataset in order. An unreadable or malformed file is skipped by
     * runCatching, but anything parsed from it before the error stays in the dataset.
     */
    fun loadFromFiles(paths: List<String>): GeoDataset {
        val ds = GeoDataset()
        for (p in paths) {
            runCatching {
                val content = File(p).readText()
                val json = JsonParser.parseString(content).asJsonObject
                parseRoot(json, ds)
                // A 2D bbox gives its four values; of a 3D one (six values) the altitudes at 2 and 5
                // are skipped. Shorter arrays are ignored.
                val bbox = json.getAsJsonArray("bbox")?.let { a ->
                    val max = if (a.size() >= 6) 3 else 2
                    if (a.size() >= 4) doubleArrayOf(
                        a[0].asDouble,
                        a[1].asDouble,
                        a[max].asDouble,
                        a[max + 1].asDouble
                    ) else null
                }
                // Boxes from several files widen each other, for example [0,0,2,2] and [1,-1,3,1]
                // give [0,-1,3,2].
                bbox?.let { ds.bbox = unionBbox(ds.bbox, it) }
            }
        }
        // The fallback runs only when no file gave a usable bbox, so a declared bbox takes
        // precedence over the actual coordinates.
        if (ds.bbox == null) {
            ds.bbox = computeBbox(ds)
        }
        return ds
    }

    private fun parseRoot(root: JsonObject, ds: GeoDataset) {
        // A missing or unknown type is ignored. Bare geometries and geometry collections carry no
        // properties.
        when (root.get("type")?.asString) {
            "FeatureCollection" -> root.getAsJsonArray("features")?.forEach { fe ->
                parseFeature(fe.asJsonObject, ds)
            }
            "Feature" -> parseFeature(root, ds)
            "Point", "MultiPoint", "LineString", "MultiLineString", "Polygon", "MultiPolygon" -> parseGeometry(root, null, ds)
            "GeometryCollection" -> root.getAsJsonArray("geometries")?.forEach {
                parseGeometry(it.asJsonObject, null, ds)
            }
            else -> {}
        }
    }

    private fun parseFeature(feature: JsonObject, ds: GeoDataset) {
        // Properties are kept only when they are a JSON object. A feature whose geometry is null
        // or not an object adds nothing.
        val props = feature.get("properties")?.takeIf { it.isJsonObject }?.asJsonObject
        val geom = feature.get("geometry")?.takeIf { it.isJsonObject }?.asJsonObject ?: return
        parseGeometry(geom, props, ds)
    }

    private fun parseGeometry(geom: JsonObject, props: JsonObject?, ds: GeoDataset) {
        // Each member of a Multi* geometry becomes its own feature sharing the same properties,
        // and nested collections recurse with those properties too.
        when (geom.get("type")?.asString) {
            "Point" -> coordToLatLng(geom.getAsJsonArray("coordinates"))?.let {
                ds.points.add(FeaturePoint(it, props))
            }
            "MultiPoint" -> geom.getAsJsonArray("coordinates")?.forEach { c ->
                coordToLatLng(c.asJsonArray)?.let { ds.points.add(FeaturePoint(it, props)) }
            }
            "LineString" -> ds.lines.add(FeatureLine(coordsToLatLngs(geom.getAsJsonArray("coordinates")), props))
            "MultiLineString" -> geom.getAsJsonArray("coordinates")?.forEach { lineA ->
                ds.lines.add(FeatureLine(coordsToLatLngs(lineA.asJsonArray), props))
            }
            "Polygon" -> {
                val coords = geom.getAsJsonArray("coordinates")
                ds.polygons.add(FeaturePolygon(JsonArrayToRings(coords), props))
            }
            "MultiPolygon" -> geom.getAsJsonArray("coordinates")?.forEach { polyA ->
                val coords = polyA.asJsonArray
                ds.polygons.add(FeaturePolygon(JsonArrayToRings(coords), props))
            }
            "GeometryCollection" -> geom.getAsJsonArray("geometries")?.forEach {
                parseGeometry(it.asJsonObject, props, ds)
            }
            else -> {}
        }
    }

    private fun coordToLatLng(coord: JsonArray?): LatLng? {
        // GeoJSON puts longitude first, so [30.5, 50.4] becomes LatLng(50.4, 30.5). Any altitude
        // is ignored, and fewer than two values give null so the caller drops the position.
        if (coord == null || coord.size() < 2) return null
        val lon = coord[0].asDouble
        val lat = coord[1].asDouble
        return LatLng(lat, lon)
    }

    private fun coordsToLatLngs(arr: JsonArray): List<LatLng> {
        val out = ArrayList<LatLng>(arr.size())
        for (el in arr) {
            // Invalid positions are skipped, so a line may come out shorter than its source array.
            coordToLatLng(el.asJsonArray)?.let { out.add(it) }
        }
        return out
    }

    private fun JsonArrayToRings(arr: JsonArray): List<List<LatLng>> {
        val rings = ArrayList<List<LatLng>>()
        // Rings keep their source order, so the first is the outer boundary as GeoJSON lays them
        // out, followed by any holes.
        for (ring in arr) {
            rings.add(coordsToLatLngs(ring.asJsonArray))
        }
        return rings
    }

    private fun computeBbox(ds: GeoDataset): DoubleArray? {
        var minX = Double.POSITIVE_INFINITY
        var minY = Double.POSITIVE_INFINITY
        var maxX = Double.NEGATIVE_INFINITY
        var maxY = Double.NEGATIVE_INFINITY
        // The flag separates an empty dataset, which returns null, from one whose extent would
        // otherwise be left as infinities.
        var has = false
        fun include(ll: LatLng) {
            has = true
            minX = kotlin.math.min(minX, ll.longitude)
            minY = kotlin.math.min(minY, ll.latitude)
            maxX = kotlin.math.max(maxX, ll.longitude)
            maxY = kotlin.math.max(maxY, ll.latitude)
        }
        for (pt in ds.points) include(pt.position)
        for (f in ds.lines) f.positions.forEach { include(it) }
        for (pg in ds.polygons) pg.rings.forEach { r -> r.forEach { include(it) } }
        // The order is minLon, minLat, maxLon, maxLat, the same as the bbox read from the files.
        return if (has) doubleArrayOf(minX, minY, maxX, maxY) else null
    }

    private fun unionBbox(a: DoubleArray?, b: DoubleArray?): DoubleArray? {
        // A null side leaves the other box as it is.
        if (a == null) return b
        if (b == null) return a
        return doubleArrayOf(
            kotlin.math.min(a[0], b[0]),
            kotlin.math.min(a[1], b[1]),
            kotlin.math.max(a[2], b[2]),
            kotlin.math.max(a[3], b[3]),
        )
    }
}
