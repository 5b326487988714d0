/*
 * Runs the callback on the main dispatcher and suspends until it returns.
 */
package com.prilario.telecom.cameraxlibrary

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun invokeRemoveCompletion(onComplete: () -> Unit) = withContext(Dispatchers.Main) {
    onComplete()
}
