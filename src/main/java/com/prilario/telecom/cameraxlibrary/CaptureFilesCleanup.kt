/*
 * Deletes the photo file and any thumbnail held in the shared reference, returning the thumbnail's
 * delete result or null when unset.
 */
package com.prilario.telecom.cameraxlibrary

import java.io.File

import kotlin.jvm.internal.Ref

internal class CaptureFilesCleanup(
    private val photoFile: File,
    private val thumbnailFile: Ref.ObjectRef<File?>
) {
    suspend operator fun invoke(): Boolean? {
        photoFile.delete()
        return thumbnailFile.element?.delete()
    }
}
