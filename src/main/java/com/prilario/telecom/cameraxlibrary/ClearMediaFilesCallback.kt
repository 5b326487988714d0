/*
 * Runs the given completion callback right away and does no other work.
 */
package com.prilario.telecom.cameraxlibrary

internal suspend fun clearMediaFilesCallback(onComplete: () -> Unit) {
    onComplete()
}
