/*
 * Asks the model to remove the entry with this id through its update channel.
 */
package com.prilario.telecom.cameraxlibrary

private suspend fun cancelProcessingSend(model: MediaFilesViewModel, uniqueId: String) {
    model.updateChannel.send(MediaFilesViewModel.UpdateAction.Remove(uniqueId))
}
