/*
 * Adds a tile overlay, drawn from the given tile provider, on top of the osmdroid map view, tints
 * its tiles blue and then redraws the view.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.Log

import org.osmdroid.tileprovider.MapTileProviderArray
import org.osmdroid.views.overlay.TilesOverlay

internal class MbTilesOverlaySetup(
    private val provider: MapTileProviderArray,
    private val activity: MapActivity,
) {
    suspend fun run() : Int {
        val tilesOverlay = TilesOverlay(provider, activity)
        // The transparent loading colours keep tiles that are still loading from hiding the map
        // beneath.
        tilesOverlay.loadingBackgroundColor = Color.TRANSPARENT
        tilesOverlay.loadingLineColor = Color.TRANSPARENT
        // Окрашиваем тайлы оверлея в синий
        tilesOverlay.setColorFilter(
            PorterDuffColorFilter(
                Color.BLUE,
                PorterDuff.Mode.SRC_ATOP
            )
        )

        activity.mapViewOsmdroid.overlays.add(tilesOverlay)
        activity.mapViewOsmdroid.invalidate()
        // The returned Int is the value that Log.d returns.
        return Log.d(
            "MapActivity",
            "OSMDroid MBTiles raster overlay added (zoom 4-8) with blue filter"
        )
    }
}
