package com.prilario.telecom.cameraxlibrary

import java.io.File
import java.io.IOException
import kotlin.jvm.internal.Ref

/**
 * Each ref is filled before its step runs, so a caller catching a failure can delete whatever
 * files were already named.
 */
internal suspend fun cameraVideoSaveWork(
    model: MediaFilesViewModel,
    videoFile: File,
    compressedVideoFile: Ref.ObjectRef<File?>,
    thumbnailFile: Ref.ObjectRef<File?>,
    videoPreviewFile: Ref.ObjectRef<File?>
) : Triple<File, String?, File> {

    //  video compression
    compressedVideoFile.element = File(
        model.cameraxAppDirectory,
        "temp_${videoFile.name}"
    )
    model.compressVideo(videoFile, compressedVideoFile.element!!)

    // thumbnail
    val thumbnail = model.getVideoThumbnail(videoFile)
    thumbnailFile.element = File(
        model.cameraxAppDirectory,
        "thumb_${videoFile.nameWithoutExtension}.jpg"
    )
    model.saveBitmapToFile(thumbnail, thumbnailFile.element!!)

    // preview
    videoPreviewFile.element = File(
        model.cameraxAppDirectory,
        "preview_${videoFile.nameWithoutExtension}.jpg"
    )
    model.saveVideoPreview(videoFile, videoPreviewFile.element!!)

    // original file replaced with compressed version; without a compressed file the job fails
    // before the original is deleted, and a failed move fails it too
    if (!compressedVideoFile.element!!.isFile) throw IOException("No compressed video for ${videoFile.name}")
    videoFile.delete()
    if (!compressedVideoFile.element!!.renameTo(videoFile)) throw IOException("Compressed video not moved to ${videoFile.name}")

    //video duration
    val duration = model.getVideoDuration(videoFile)
return Triple(thumbnailFile.element!!, duration, videoPreviewFile.element!!)
}
