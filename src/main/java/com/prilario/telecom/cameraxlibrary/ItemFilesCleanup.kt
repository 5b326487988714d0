/*
 * Removes an item's media file, thumbnail and video preview from storage, in that order, through
 * the view model.
 */
package com.prilario.telecom.cameraxlibrary

internal class ItemFilesCleanup(
    private val model: MediaFilesViewModel,
    private val file: MediaFile
) {
    suspend operator fun invoke() {
        model.removeFileFromStorage(file.filePath)
        model.removeFileFromStorage(file.thumbnailPath)
        model.removeFileFromStorage(file.videoPreviewFilePath)
    }
}
