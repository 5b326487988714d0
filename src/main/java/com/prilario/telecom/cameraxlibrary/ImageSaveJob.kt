/*
 * Finishes a captured photo: reads the current location, builds a thumbnail on the IO dispatcher,
 * then sends an Update action with a new MediaFile to the view model's channel. Any exception,
 * including cancellation, is logged and the photo plus any thumbnail are deleted.
 */
package com.prilario.telecom.cameraxlibrary

import android.location.Location
import android.net.Uri
import android.util.Log

import java.io.File
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.withContext

internal class ImageSaveJob(
    private val model: MediaFilesViewModel,
    private val uniqueId: String,
    private val photoFile: File,
    private val savedUri: Uri,
    private val photoFileName: String
) {
    suspend operator fun invoke() {
        // Read before any file work; a null location leaves latitude and longitude null.
        val location: Location? = model.getCurrentLocation()
        val latitude = location?.latitude?.toString()
        val longitude = location?.longitude?.toString()
        // Held in a Ref so cleanup sees a thumbnail assigned before a later step failed.
        val thumbnailFile = Ref.ObjectRef<File?>()
        try {
            withContext(Dispatchers.IO) {
                thumbnailFile.element = ThumbnailFileCreator(model, savedUri, photoFileName)()
            }
            // Built only after the thumbnail exists; the non-null assertion holds since the
            // creator returns a non-null File.
            val updatedMediaFile = MediaFile(
                uniqueId,
                photoFile.absolutePath,
                photoFile.name,
                1,
                thumbnailFile.element!!.absolutePath,
                null,
                null,
                latitude,
                longitude,
                ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME),
            )
            model.updateChannel.send(
                MediaFilesViewModel.UpdateAction.Update(
                    updatedMediaFile
                )
            )
        } catch (e: Exception) {
            Log.e(
                /* tag = */ "MediaProcess",
                /* msg = */ "Error processing URI: ${photoFile.absolutePath} with error: ${e.message}"
            )
            // remove the photo and its thumbnail if processing fails or is cancelled
            withContext(NonCancellable + Dispatchers.IO) {
                // NonCancellable lets deletion finish even when the failure was this coroutine's
                // own cancellation.
                CaptureFilesCleanup(photoFile, thumbnailFile)()
            }
        }
    }
}
