/*
 * Resumes a waiting coroutine with the Location passed in, or starts a balanced-power
 * current-location request when that Location is null.
 */
package com.prilario.telecom.cameraxlibrary

import android.location.Location
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class CurrentLocationCallback(
    private val continuation: Continuation<Location?>,
    private val model: MediaFilesViewModel
) : (Location?) -> Unit {
    override fun invoke(location: Location?) {
        if (location != null) {
            continuation.resume(location)
        } else {
            // No last known location, request a fresh one
            model.fusedLocationClient.getCurrentLocation(
                Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                CancellationTokenSource().token
            )
                .addOnSuccessListener(ResumeLocationCallback(continuation))
                .addOnFailureListener(LocationFailureListener(continuation))
        }
    }
}
