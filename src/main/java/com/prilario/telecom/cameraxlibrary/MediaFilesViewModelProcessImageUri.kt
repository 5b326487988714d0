/*
 * Decodes the URI to a bitmap, passes it through resizeImageIfNeeded, and saves it under a random
 * UUID name. It then saves a 96x96 center-cropped thumbnail of that bitmap and returns both files.
 */
package com.prilario.telecom.cameraxlibrary

import android.media.ThumbnailUtils
import android.net.Uri

import java.io.File
import java.util.UUID

fun MediaFilesViewModel.processImageUri(uri: Uri): Pair<File, File> {
    val uniqueId = UUID.randomUUID().toString()
    val photoFileName = "photo_$uniqueId.jpg"
    val photoFile = File(cameraxAppDirectory, photoFileName)
    val thumbnailFile = File(cameraxAppDirectory, "thumb_${photoFile.nameWithoutExtension}.jpg")
    return try {
        val originalBitmap = getBitmapFromUri(uri)
        val bitmap = resizeImageIfNeeded(originalBitmap, 1920, 1920)
        saveBitmapToFile(bitmap, photoFile)
        val thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, 96, 96)
        saveBitmapToFile(thumbnailBitmap, thumbnailFile)
        Pair(photoFile, thumbnailFile)
    } catch (e: Exception){
        photoFile.delete()
        thumbnailFile.delete()
        throw e
    }
}
