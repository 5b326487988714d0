package com.prilario.telecom.appextensionslibrary.worker

import android.content.Context
import android.util.Log
import androidx.work.Constraints
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Sends what HttpWorker kept in Room (events, locations, floor changes) to the same endpoints with
 * the same settings, one row a request, and deletes each row the server took (a 2xx answer).
 */
class SyncWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    private val repository = AppRepository(context)

    override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
        val apiUrl = repository.getSetting("api_url")?.value
        if (apiUrl.isNullOrEmpty()) {
            Log.e(TAG, "api_url is not set, nothing is sent")
            return@withContext Result.failure()
        }
        val authToken = repository.getSetting("auth_token")?.value
        var allSent = true
        try {
            for (event in repository.getAllEvents()) {
                if (send("$apiUrl/ui-events", event.toJson(), authToken)) repository.deleteEvent(event) else allSent = false
            }
            for (location in repository.getAllLocations()) {
                if (send("$apiUrl/coordinates/several", location.toJson(), authToken)) repository.deleteLocation(location) else allSent = false
            }
            for (change in repository.getAllFloorChangeEvents()) {
                if (send("$apiUrl/floor-changes", change.toJson(), authToken)) repository.deleteFloorChangeEvent(change) else allSent = false
            }
        } catch (e: IOException) {
            // The server can't be reached: the rest stays in Room for the next run.
            Log.e(TAG, "Sync stopped: $e")
            allSent = false
        }
        if (allSent) Result.success() else Result.retry()
    }

    private suspend fun send(url: String, json: JSONObject, token: String?): Boolean =
        HttpWorker.sendHttpRequest(url, JSONArray().apply { put(json) }, token).use { response ->
            if (!response.isSuccessful) Log.e(TAG, "$url answered ${response.code}")
            response.isSuccessful
        }

    companion object {
        private const val TAG = "SyncWorker"
        private const val UNIQUE_WORK_NAME = "SyncWorker"

        /**
         * Every 15 minutes (WorkManager's minimum) while a network is there. A second call keeps
         * the work already scheduled.
         */
        fun scheduleSyncWorker(context: Context) {
            val request = PeriodicWorkRequestBuilder<SyncWorker>(15, TimeUnit.MINUTES)
                .setConstraints(Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build())
                .build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork(
                UNIQUE_WORK_NAME,
                ExistingPeriodicWorkPolicy.KEEP,
                request
            )
        }
    }
}
