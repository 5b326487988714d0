/*
 * Turns picked URIs into media entries in two passes. It first sends an empty placeholder for each
 * supported URI through updateChannel, then launches one processUri job per placeholder in scope
 * and tracks that job in _processingJobs until it completes.
 */
package com.prilario.telecom.cameraxlibrary

import android.net.Uri
import android.util.Log
import java.util.UUID
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

suspend fun MediaFilesViewModel.handleMultipleMediaSelection(uris: List<Uri>) {
    // First create placeholders for all URIs
    val uriToIdMap = uris.mapNotNull { uri ->
        val mediaType = determineMediaType(uri)
        when (mediaType) {
            // Only types 1 and 2 get a placeholder. For example, URIs a, b and c with types 1, 3
            // and 2 produce the pairs (a, id1) and (c, id2).
            1, 2 -> {
                val id = UUID.randomUUID().toString()
                updateChannel.send(
                    MediaFilesViewModel.UpdateAction.Add(
                        MediaFile(
                            id = id,
                            filePath = null,
                            fileName = null,
                            fileTypeId = mediaType,
                            thumbnailPath = null
                        )
                    )
                )
                uri to id
            }
            else -> null
        }
    }

    // Process each media file independently
    uriToIdMap.forEach { (uri, id) ->
        val job = scope.launch {
            try {
                processUri(uri, id)
            } catch (e: Exception) {
                Log.e("MediaProcess", "Error: ID $id URI $uri with error: ${e.message}")
            }
        }
        // The entry is added before the completion handler is registered. If the job has already
        // finished, invokeOnCompletion runs the handler at once, so the entry is still removed.
        _processingJobs.update { it + (id to job) }

        // Remove from processing jobs when done
        job.invokeOnCompletion(MultipleSelectionJobRemover(this, id))
    }
}
