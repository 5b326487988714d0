/*
 * Collects point, line and polygon features in mutable lists that start empty; bbox stays null
 * until it is assigned.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

data class GeoDataset(
    val points: MutableList<FeaturePoint> = mutableListOf(),
    val lines: MutableList<FeatureLine> = mutableListOf(),
    val polygons: MutableList<FeaturePolygon> = mutableListOf(),
    var bbox: DoubleArray? = null
)
