/*
 * Starts an MBTiles download for one country by binding the download service, marking the country
 * as downloading at 0 in the bottom sheet, then passing URL and target file to the service.
 */
package com.prilario.telecom.appextensionslibrary.map.ui

import com.prilario.telecom.appextensionslibrary.map.model.DownloadStatus

import java.io.File

/**
 * Действие: начать скачивание MBTiles через Foreground Service.
 */
internal class DownloadMapAction(
    private val activity: MapActivity,
    private val countryId: String,
    private val url: String,
    private val outFile: File
) {
    suspend fun run(){
        activity.downloadService = activity.bindDownloadService(activity.applicationContext)
        activity.bottomSheet?.setCountryStatus(countryId, DownloadStatus.DOWNLOADING, 0)
        // If the service field is null, no download starts.
        activity.downloadService?.startDownload(url, outFile)
    }
}
