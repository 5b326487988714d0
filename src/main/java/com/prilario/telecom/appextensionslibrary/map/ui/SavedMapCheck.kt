/*
 * Restores a previously saved offline map by showing its MBTiles file from the app's files
 * directory, but only if the activity's validity check accepts it. A lambda passed along redraws
 * the GeoJSON dataset and the offline markers on the MapLibre map.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import java.io.File

import com.prilario.telecom.appextensionslibrary.map.geojson.GeoJsonMapLibreRenderer

internal class SavedMapCheck(
    private val activity: MapActivity,
    private val savedMapId: String
) {

    suspend fun run() {
        // An invalid file ends the method without showing anything.
        val isValidFile = activity.isValidOfflineMapFileAsync(savedMapId)
        if (isValidFile) {
            activity.showMbTilesMap(
                File(activity.filesDir, "$savedMapId.mbtiles"),
            ) {
                // mapLibreMap — lateinit: пока карта не инициализирована, ничего не делаем
                val mapLibreMap = try {
                    activity.mapLibreMap
                } catch (e: UninitializedPropertyAccessException) {
                    null
                }
                // Without an initialized map, neither the GeoJSON nor the markers are drawn.
                mapLibreMap?.let { map ->
                    activity.geoJsonDataset?.let { dataset ->
                        GeoJsonMapLibreRenderer.render(map, dataset)
                    }
                    activity.setupMarkersOfflineMapLibre()
                }

            }
        }
    }
}
