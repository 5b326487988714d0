/*
 * Resolves the device's position as a LatLng inside a coroutine and measures the straight-line
 * distance from it to a given point. fetchLocation first asks the fused client for a fresh
 * high-accuracy fix. When that yields null or fails, it tries the most accurate last-known fix
 * among enabled LocationManager providers, then the fused client's cached location, and finally
 * resumes with null. calculateDistanceToPoint waits on fetchLocation and returns null whenever
 * that chain finds nothing.
 */
package com.prilario.telecom.appextensionslibrary.utils

import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class LocationHelper(private val context: Context) {

    private val fusedLocationProviderClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    private val locationManager: LocationManager =
        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /**
     * The coroutine stays suspended until a Task listener resumes it. With a null cancellation
     * token, cancelling the coroutine does not stop the platform request.
     */
    suspend fun fetchLocation(): LatLng? = suspendCancellableCoroutine { continuation ->
        fusedLocationProviderClient.getCurrentLocation(Priority.PRIORITY_HIGH_ACCURACY, null)
            .addOnSuccessListener { location: Location? ->
                if (location != null) {
                    continuation.resume(location.toLatLng())
                } else {
                    getLastKnownOrCachedLocation(continuation)
                }
            }
            .addOnFailureListener {
                getLastKnownOrCachedLocation(continuation)
            }
    }

    suspend fun calculateDistanceToPoint(pointLatitude: Double, pointLongitude: Double): Float? {
        val currentLocation = fetchLocation()
        return if (currentLocation != null) {
            // The result is in meters, so two points one degree of latitude apart give roughly
            // 111,000.
            calculateDistance(currentLocation.latitude, currentLocation.longitude, pointLatitude, pointLongitude)
        } else {
            null
        }
    }

    private fun calculateDistance(userLatitude: Double, userLongitude: Double, pointLatitude: Double, pointLongitude: Double): Float {
        // The provider strings only label these objects, and distanceTo reads just the coordinates
        // set here.
        val userLocation = Location("user").apply {
            latitude = userLatitude
            longitude = userLongitude
        }
        val pointLocation = Location("point").apply {
            latitude = pointLatitude
            longitude = pointLongitude
        }
        return userLocation.distanceTo(pointLocation)
    }

    private fun getLastKnownLocation(): Location? {
        // Passing true limits the scan to enabled providers, so an empty list leaves the result
        // null.
        val providers = locationManager.getProviders(true)
        var bestLocation: Location? = null
        for (provider in providers) {
            val location = locationManager.getLastKnownLocation(provider)
            if (location != null) {
                // Accuracy is a radius in meters, so the smaller value wins: a 5 m GPS fix
                // replaces a 30 m network fix, and on a tie the earlier provider stays.
                if (bestLocation == null || location.accuracy < bestLocation.accuracy) {
                    bestLocation = location
                }
            }
        }
        return bestLocation
    }

    // Falls back to the most accurate provider fix, then to the fused client's cached location.
    private fun getLastKnownOrCachedLocation(continuation: Continuation<LatLng?>) {
        val lastKnownLocation = getLastKnownLocation()
        if (lastKnownLocation != null) {
            continuation.resume(lastKnownLocation.toLatLng())
        } else {
            fusedLocationProviderClient.lastLocation
                .addOnSuccessListener { cachedLocation: Location? ->
                    continuation.resume(cachedLocation?.toLatLng())
                }
                .addOnFailureListener {
                    // A failed cache lookup ends the chain the same way as an empty cache.
                    continuation.resume(null)
                }
        }
    }

    private fun Location.toLatLng(): LatLng {
        return LatLng(this.latitude, this.longitude)
    }
}
