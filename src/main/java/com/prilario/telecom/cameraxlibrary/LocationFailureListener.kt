/*
 * Failure listener for the current-location request that logs the message and resumes the waiting
 * coroutine with null, so the caller gets null rather than an exception.
 */
package com.prilario.telecom.cameraxlibrary

import android.location.Location
import android.util.Log
import com.google.android.gms.tasks.OnFailureListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class LocationFailureListener(private val continuation: Continuation<Location?>) :
    OnFailureListener {
    override fun onFailure(e: Exception) {
        Log.e("MediaProcess", "Location error: ${e.message}")
        continuation.resume(null)
    }
}
