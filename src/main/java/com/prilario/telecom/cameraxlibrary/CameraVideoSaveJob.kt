/*
 * Processes one recorded video: reads the current location, runs the compress, thumbnail and
 * preview work on the IO dispatcher, then sends an Update carrying the built MediaFile to the
 * model's update channel. The three Ref holders are shared with the work step, which sets each one
 * as it names a file, so that on failure the catch deletes only the files already named.
 */
package com.prilario.telecom.cameraxlibrary

import android.util.Log
import java.io.File
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal suspend fun cameraVideoSaveJob(
    model: MediaFilesViewModel,
    uniqueId: String,
    videoFile: File,
    compressedVideoFile: Ref.ObjectRef<File?>,
    thumbnailFile: Ref.ObjectRef<File?>,
    videoPreviewFile: Ref.ObjectRef<File?>
) {
    try {
        val locationResult = model.getCurrentLocation()
        // A null location leaves latitude and longitude null rather than failing the job.
        val latitude = locationResult?.latitude?.toString()
        val longitude = locationResult?.longitude?.toString()

        // These names shadow the Ref parameters only inside the try, so the catch block below
        // still reaches the Refs.
        val (thumbnailFile, duration, videoPreviewFile) = withContext(Dispatchers.IO) {
            cameraVideoSaveWork(
                model, videoFile, compressedVideoFile, thumbnailFile, videoPreviewFile
            )
        }
        // filePath points at videoFile, which by now holds the compressed video moved over the
        // original.
        val updatedMediaFile = MediaFile(
            id = uniqueId,
            filePath = videoFile.absolutePath,
            fileName = videoFile.name,
            fileTypeId = 2,
            thumbnailPath = thumbnailFile.absolutePath,
            videoDuration = duration,
            videoPreviewFilePath = videoPreviewFile.absolutePath,
            latitude = latitude,
            longitude = longitude,
            date = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )
        model.updateChannel.send(MediaFilesViewModel.UpdateAction.Update(updatedMediaFile))
    } catch (e: Exception) {
        // Any exception lands here, including one from the location lookup before any file is
        // named, when all Refs are still null and cleanup deletes nothing.
        Log.e("MediaProcess", "Error processing video: ${videoFile.absolutePath} with error: ${e.message}")
        // Deletes the temp, thumbnail and preview files named before the failure, on the IO
        // dispatcher; also after a cancel, which is caught here too.
        withContext(NonCancellable + Dispatchers.IO) {
            cameraVideoSaveCleanup(
                compressedVideoFile, thumbnailFile, videoPreviewFile
            )
        }
    }
}
