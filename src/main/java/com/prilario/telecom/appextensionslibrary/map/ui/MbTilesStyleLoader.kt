/*
 * Sets the map style from the given file and, once MapLibre reports it loaded, centers the camera
 * on a fixed point at zoom 7 before calling onStyleLoaded.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.util.Log
import java.io.File
import org.maplibre.android.camera.CameraPosition
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.Style

fun MapActivity.applyMbTilesStyle(styleFile: File, onStyleLoaded: () -> Unit) {
    val styleUri = "file://${styleFile.absolutePath}"

    mapLibreMap.setStyle(Style.Builder().fromUri(styleUri)) {
        Log.d("MapActivity", "MapLibre style loaded: ${styleFile.absolutePath}")

        mapLibreMap.cameraPosition = CameraPosition.Builder()
            .target(LatLng(43.238949, 76.889709))
            .zoom(7.0)
            .build()

        onStyleLoaded()
    }
}
