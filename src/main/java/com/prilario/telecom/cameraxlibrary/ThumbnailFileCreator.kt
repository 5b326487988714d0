/*
 * Reads the saved image's rotation angle, has the view model build a rotated thumbnail bitmap,
 * saves it into the camera app directory and returns that file.
 */
package com.prilario.telecom.cameraxlibrary

import android.net.Uri

import java.io.File

internal class ThumbnailFileCreator(
    private val model: MediaFilesViewModel,
    private val savedUri: Uri,
    private val photoFileName: String
) {
    suspend operator fun invoke(): File {
        val context = model.context
        val rotationAngle = model.getRotationAngle(context, savedUri)
        val thumbnailBitmap =
            model.createRotatedImageThumbnail(context, savedUri, rotationAngle, 96, 96)
        // The name prefixes the photo's name, so photo.jpg gives thumb_photo.jpg.
        val resultThumbnailFile = File(model.cameraxAppDirectory, "thumb_$photoFileName")
        model.saveBitmapToFile(thumbnailBitmap, resultThumbnailFile)
        return resultThumbnailFile
    }
}
