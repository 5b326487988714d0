/*
 * Calls processUri for one URI and id, and logs any exception and swallows it, so the job never
 * throws.
 */
package com.prilario.telecom.cameraxlibrary

import android.net.Uri
import android.util.Log

suspend fun MediaFilesViewModel.runSingleMediaJob(uri: Uri, id: String) {
    try {
        processUri(uri, id)
    } catch (e: Exception) {
        Log.e("MediaProcess", "Error processing URI: $uri with error: ${e.message}")
    }
}
