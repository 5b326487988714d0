package com.prilario.telecom.appextensionslibrary.map

import com.prilario.telecom.appextensionslibrary.map.geojson.GeoJsonCore
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.maplibre.android.geometry.LatLng

class GeoJsonCoreTest {
    @get:Rule val dir = TemporaryFolder()

    private fun file(json: String): String = dir.newFile().apply { writeText(json) }.path

    @Test fun filesAreReadIntoPointsLinesAndPolygons() {
        val a = file("""{"type":"FeatureCollection","bbox":[76.0,43.0,77.0,44.0],"features":[
            {"type":"Feature","properties":{"_layer":"Relsy"},"geometry":{"type":"Point","coordinates":[76.5,43.5,100]}},
            {"type":"Feature","properties":null,"geometry":{"type":"MultiPoint","coordinates":[[76.1,43.1],[76.2]]}},
            {"type":"Feature","properties":{},"geometry":null},
            {"type":"Feature","geometry":{"type":"GeometryCollection","geometries":[
                {"type":"LineString","coordinates":[[76.0,43.0],[76.3,43.3]]},
                {"type":"Polygon","coordinates":[[[76,43],[76.1,43],[76.1,43.1],[76,43]],[[76.02,43.02],[76.03,43.02],[76.02,43.03]]]}]}}]}""")
        val broken = file("""{"type":"FeatureCollection","features":[""")
        val b = file("""{"type":"MultiPolygon","bbox":[78.0,42.0,79.0,43.5],"coordinates":[[[[78,42],[79,42],[79,43],[78,42]]]]}""")

        val ds = GeoJsonCore.loadFromFiles(listOf(a, broken, b, File(dir.root, "missing.json").path))

        // longitude comes first in GeoJSON; a position with one number is dropped
        assertEquals(listOf(LatLng(43.5, 76.5), LatLng(43.1, 76.1)), ds.points.map { it.position })
        assertEquals("Relsy", ds.points[0].props!!.get("_layer").asString)
        assertEquals(listOf(LatLng(43.0, 76.0), LatLng(43.3, 76.3)), ds.lines.single().positions)
        assertEquals(listOf(4, 3), ds.polygons[0].rings.map { it.size })
        assertEquals(2, ds.polygons.size)
        // the files' boxes are joined
        assertArrayEquals(doubleArrayOf(76.0, 42.0, 79.0, 44.0), ds.bbox, 0.0)

        // no bbox in the files: computed from the geometry
        val c = file("""{"type":"LineString","coordinates":[[10,-5],[12,7]]}""")
        assertArrayEquals(doubleArrayOf(10.0, -5.0, 12.0, 7.0), GeoJsonCore.loadFromFiles(listOf(c)).bbox, 0.0)
    }
}
