/*
 * Completion handler that removes one id from _processingJobs when its job completes for any
 * cause, the same work MultipleSelectionJobRemover does.
 */
package com.prilario.telecom.cameraxlibrary

import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.flow.update

internal class SingleSelectionJobRemover(
    private val model: MediaFilesViewModel,
    private val id: String
) : CompletionHandler {

    override fun invoke(cause: Throwable?) {
        // Remove from Jobs map
        model._processingJobs.update { it - id }
    }
}
