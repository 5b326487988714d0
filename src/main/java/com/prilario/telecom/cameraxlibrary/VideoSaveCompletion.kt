/*
 * Completion handler that atomically drops uniqueId from the view model's processing jobs, then
 * runs the caller's callback, whether or not a throwable arrived.
 */
package com.prilario.telecom.cameraxlibrary

import kotlinx.coroutines.flow.update

internal class VideoSaveCompletion(
    private val model: MediaFilesViewModel,
    private val onComplete: () -> Unit,
    private val uniqueId: String
) : (Throwable?) -> Unit {
    override fun invoke(throwable: Throwable?) {
        model._processingJobs.update { jobs -> jobs - uniqueId }
        onComplete()
    }
}
