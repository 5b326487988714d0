/*
 * Failure listener that logs the error message as a last-location error and resumes the waiting
 * coroutine with null instead of an exception.
 */
package com.prilario.telecom.cameraxlibrary

import android.location.Location
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LastLocationFailureListener(private val continuation: Continuation<Location?>) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("MediaProcess", "Last location error: ${e.message}")
        continuation.resume(null)
    }
}
