/*
 * Maps layer names to fixed hex colors and returns them as Android color ints.
 */
package com.prilario.telecom.appextensionslibrary.map.geojson

import android.graphics.Color

object GeoJsonStyle {
    private val colorMap = mapOf(
        "Relsy"          to "#12B76A",
        "Zazory"        to "#1570EF",
        "Os B_A"        to "#F79009",
        "KM B_A"        to "#12B76A",
        "nobolt Defect" to "#D92D20",
        "Default"       to "#000000"
    )
    /**
     * A null or unlisted name falls back to Default black, and each six-digit hex string parses to
     * a fully opaque color.
     */
    fun colorFor(layerName: String?): Int =
        Color.parseColor(colorMap[layerName ?: "Default"] ?: colorMap["Default"]!!)
}
