/*
 * Success callback for the current-location request that resumes the waiting coroutine with the
 * location. When the result is null, it logs an error and resumes with null, so both branches
 * resume the caller.
 */
package com.prilario.telecom.cameraxlibrary

import android.location.Location
import android.util.Log
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class ResumeLocationCallback(private val continuation: Continuation<Location?>) :
    (Location?) -> Unit {
    override fun invoke(currentLocation: Location?) {
        if (currentLocation != null) {
            continuation.resume(currentLocation)
        } else {
            Log.e("MediaProcess", "Unable to retrieve current location")
            continuation.resume(null)
        }
    }
}
