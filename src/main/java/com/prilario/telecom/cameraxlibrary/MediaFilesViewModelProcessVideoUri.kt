/*
 * Turns a video URI into a compressed MP4, a thumbnail and a preview image in the app directory,
 * then sends a MediaFile with the given id through updateChannel. The URI is first copied to a
 * temp file, which feeds compression, the thumbnail and the preview before it is deleted. Location
 * is read first, so latitude and longitude may be null.
 */
package com.prilario.telecom.cameraxlibrary

import android.graphics.Bitmap
import android.net.Uri
import android.util.Log

import java.io.File
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.UUID

suspend fun MediaFilesViewModel.processVideoUri(id: String, uri: Uri) {
    Log.d("MediaProcess", "Starting processVideoUri for ID: $id")
    val location = getCurrentLocation()
    val latitude = location?.latitude?.toString()
    val longitude = location?.longitude?.toString()
    val uniqueId = UUID.randomUUID().toString()
    val videoFileName = "video_$uniqueId.mp4"
    val tempVideoFile = File(cameraxAppDirectory, "temp_$videoFileName")
    val compressedVideoFile = File(cameraxAppDirectory, videoFileName)
    var thumbnailFile: File? = null
    var videoPreviewFile: File? = null
    var thumbnailBitmap: Bitmap? = null

    try {
        saveUriToFile(uri, tempVideoFile)
        // A missing or empty copy stops the job before compression, so no later step runs on an
        // empty file.
        if (!tempVideoFile.exists() || tempVideoFile.length() == 0L) {
            throw RuntimeException("Failed to save video file")
        }
        compressVideo(tempVideoFile, compressedVideoFile)
        thumbnailBitmap = getVideoThumbnail(tempVideoFile)
        thumbnailFile = File(cameraxAppDirectory, "thumb_${compressedVideoFile.nameWithoutExtension}.jpg")
        saveBitmapToFile(thumbnailBitmap, thumbnailFile)
        videoPreviewFile = File(cameraxAppDirectory, "preview_${compressedVideoFile.nameWithoutExtension}.jpg")
        saveVideoPreview(tempVideoFile, videoPreviewFile)
        val videoDuration = getVideoDuration(compressedVideoFile)
        // The temp file is deleted only after every step that reads it has finished.
        tempVideoFile.delete()
        val updatedMediaFile = MediaFile(
            id,
            compressedVideoFile.absolutePath,
            compressedVideoFile.name,
            2,
            thumbnailFile.absolutePath,
            videoDuration,
            videoPreviewFile.absolutePath,
            latitude,
            longitude,
            ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
        )

        updateChannel.send(MediaFilesViewModel.UpdateAction.Update(updatedMediaFile))
    } catch (e: Exception){
        Log.e("MediaProcess", "Error processing URI: $uri with error: ${e.message}")
        // Deletes every file this call may have created and recycles the bitmap, then rethrows the
        // exception so the caller sees the failure.
        tempVideoFile.delete()
        compressedVideoFile.delete()
        thumbnailFile?.delete()
        videoPreviewFile?.delete()
        thumbnailBitmap?.recycle()
        throw e
    }
}
