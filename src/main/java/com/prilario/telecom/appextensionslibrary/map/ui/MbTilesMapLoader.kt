/*
 * Copies the bundled style asset into app storage, points its placeholder at the given MBTiles
 * file, adds a local raster roads overlay when kz_roads.mbtiles exists, then writes the edited
 * JSON back and applies it on the main thread.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.util.Log
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

suspend fun MapActivity.loadMbTilesMap(mbtilesFile: File, onStyleLoaded: () -> Unit) {
    Log.d("MapActivity", "showMbTilesMap: baseMbtiles=${mbtilesFile.absolutePath}")

    // Copying the asset on every call restores the placeholder that a previous run already
    // replaced in this same file.
    val styleFile = File(filesDir, "openmaptiles.json")
    assets.open("openmaptiles.json").use { input ->
        FileOutputStream(styleFile).use { output -> input.copyTo(output) }
    }

    val baseUri = "mbtiles:///${mbtilesFile.absolutePath}"
    val styleText = styleFile.readText().replace("___FILE_URI___", baseUri)
    val styleJson = JSONObject(styleText)
    val sources = styleJson.getJSONObject("sources")
    val layers = styleJson.getJSONArray("layers")
    val roadsMbtiles = File(filesDir, "kz_roads.mbtiles")

    if (roadsMbtiles.exists()) {
        Log.d("MapActivity", "Overlay MBTiles found: ${roadsMbtiles.absolutePath}")
        // Only addRoadsOverlay runs on the main thread; the JSON editing below continues on the
        // caller's dispatcher.
        withContext(Dispatchers.Main) {
            addRoadsOverlay(roadsMbtiles)
        }

        val overlaySource = JSONObject().apply {
            put("type", "raster")
            put("tiles", JSONArray().put("http://127.0.0.1:${TILE_SERVER_PORT}/tiles/{z}/{x}/{y}.png"))
            put("tileSize", 256)
            put("minzoom", 4)
            put("maxzoom", 8)
        }
        sources.put("kz_roads", overlaySource)
        val overlayLayer = JSONObject().apply {
            put("id", "kz_roads_raster")
            put("type", "raster")
            put("source", "kz_roads")
            put("minzoom", 4)
            put("maxzoom", 8)
            put("paint", JSONObject().apply {
                put("raster-opacity", 1.0)
            })
        }
        // Appended last, so MapLibre draws it above every layer already in the style.
        layers.put(overlayLayer)
    } else {
        Log.w("MapActivity", "Overlay MBTiles NOT FOUND: ${roadsMbtiles.absolutePath}")
    }

    styleFile.writeText(styleJson.toString())
    withContext(Dispatchers.Main) {
        applyMbTilesStyle(styleFile, onStyleLoaded)
    }
}
