/*
 * Completion handler that drops one job id from the model's _processingJobs map, whether the job
 * finished, failed or was cancelled.
 */
package com.prilario.telecom.cameraxlibrary

import kotlinx.coroutines.CompletionHandler
import kotlinx.coroutines.flow.update

internal class MultipleSelectionJobRemover(
    private val model: MediaFilesViewModel,
    private val id: String
) : CompletionHandler {
    override fun invoke(cause: Throwable?) {
        model._processingJobs.update { it - id }
    }
}
