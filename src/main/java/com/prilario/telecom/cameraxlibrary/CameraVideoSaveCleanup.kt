/*
 * Deletes whichever of the three referenced files have been set and skips null ones; delete
 * results go unchecked.
 */
package com.prilario.telecom.cameraxlibrary

import java.io.File
import kotlin.jvm.internal.Ref

internal fun cameraVideoSaveCleanup(
    compressedVideoFile: Ref.ObjectRef<File?>,
    thumbnailFile: Ref.ObjectRef<File?>,
    videoPreviewFile: Ref.ObjectRef<File?>
) {
    compressedVideoFile.element?.delete()
    thumbnailFile.element?.delete()
    videoPreviewFile.element?.delete()
}
