/*
 * Matches files whose id equals the Remove action's id; a non-Remove action throws
 * ClassCastException.
 */
package com.prilario.telecom.cameraxlibrary

private class RemoveActionMatcher(
    private val action: MediaFilesViewModel.UpdateAction
) : (MediaFile) -> Boolean {
    override fun invoke(file: MediaFile): Boolean =
        file.id == (action as MediaFilesViewModel.UpdateAction.Remove).id
}
