/*
 * Removes a media file, its thumbnail and its video preview from storage, in that order, through
 * the view model.
 */
package com.prilario.telecom.cameraxlibrary

internal class MediaFileCleanup(
    private val model: MediaFilesViewModel,
    private val file: MediaFile
) {
    suspend operator fun invoke() {
        model.removeFileFromStorage(file.filePath)
        model.removeFileFromStorage(file.thumbnailPath)
        model.removeFileFromStorage(file.videoPreviewFilePath)
    }
}
