/*
 * Stops any running tile server and replaces it with a new one on the activity's port that serves
 * the given overlay file.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import java.io.File

internal class StartTileServerAction(private val activity: MapActivity, private val overlayFile: File) {
    suspend fun run() {
        activity.tileServer?.stopServer()
        activity.tileServer = TileServer(activity.TILE_SERVER_PORT, overlayFile)
        activity.tileServer?.start()
    }
}
