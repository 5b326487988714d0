/*
 * Uploads events, location points and floor changes to an HTTP API as background work, and stores
 * each item through AppRepository when the upload does not succeed. enqueueWork reads the saved
 * token, user id and API URL settings, merges them with the caller's map into the worker's input
 * data, and enqueues a one-time request. doWork later reads that input, picks a handler by
 * "dataType", and the handler builds an entity, posts it as a one-element JSON array and falls
 * back to the database on an error or a non-2xx status. Keys written in enqueueWork and read in
 * the handlers must match by name and type, because an absent key is read as the getter's default.
 */
package com.prilario.telecom.appextensionslibrary.worker

import android.content.Context
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.database.entities.Event
import com.prilario.telecom.appextensionslibrary.database.entities.FloorChangeEventEntity
import com.prilario.telecom.appextensionslibrary.database.entities.LocationEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONArray
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Each run gets its own worker instance, so the repository below is created per run and is used
 * only by the three save methods.
 */
class HttpWorker(context: Context, params: WorkerParameters) : CoroutineWorker(context, params) {
    private val repository = AppRepository(context)

    /**
     * A missing or unknown "dataType" returns failure before any request is made or anything is
     * stored.
     */
    override suspend fun doWork(): Result {
        val dataType = inputData.getString("dataType")
        val apiUrl = inputData.getString("api_url")
        val authToken = inputData.getString("authToken")
        // This is 0 when the "user_id" setting was absent or did not parse as an Int in
        // enqueueWork, since the key is then never put.
        val userId = inputData.getInt("userId", 0)

        return when (dataType) {
            "event" -> handleEvent(apiUrl, authToken, userId)
            "location" -> handleLocation(apiUrl, authToken, userId)
            "floor_change" -> handleFloorChange(apiUrl, authToken)
            else -> Result.failure()
        }
    }

    /**
     * If userId was not in the input data, it arrives as 0. It is sent as the event's userId.
     */
    private suspend fun handleEvent(apiUrl: String?, authToken: String?, userId: Int): Result {
        val targetId = inputData.getInt("targetId", 0)
        val eventType = inputData.getInt("eventType", 0)
        val latitude = inputData.getDouble("latitude", 0.0)
        val longitude = inputData.getDouble("longitude", 0.0)
        // An absent date becomes an empty string and is passed on as is.
        val localDate = inputData.getString("localDate") ?: ""

        Log.d("HttpWorker", "Обработка отправки событий, latitude:$latitude longitude:$longitude")

        // This check comes after the inputs are read, and a missing URL fails the work without
        // storing the event, unlike the send-error path below.
        if (apiUrl.isNullOrEmpty()) {
            Log.e("HttpWorker", "API URL is not set in the input data.")
            return Result.failure()
        }

        val event = Event(
            targetId = targetId,
            eventType = eventType,
            userId = userId,
            latitude = latitude,
            longitude = longitude,
            localDate = localDate
        )

        // The endpoint is sent an array, even though it holds a single event here.
        val jsonArray = JSONArray().apply { put(event.toJson()) }

        // A non-2xx status, like an exception from the call such as an I/O error, sends the
        // event to the database.
        return try {
            // use closes the response, which sendHttpRequest returns open; the block only inspects
            // the status.
            sendHttpRequest("$apiUrl/ui-events", jsonArray, authToken).use { response ->
                Log.e("HttpWorker", response.toString())
                // Throwing sends a bad status into the same catch as network errors, so both share
                // one fallback.
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            }
            Result.success()
        } catch (e: Exception) {
            Log.e("HttpWorker", e.toString())
            // The outer result is success only when the event was either accepted by the server or
            // written to the database.
            try {
                saveEventToDb(event)
                Result.success()
            } catch (e: Exception) {
                Log.e("HttpWorker", "Database error: ${e.message}")
                Result.failure()
            }
        }
    }

    private suspend fun handleLocation(apiUrl: String?, authToken: String?, userId: Int): Result {
        val latitude = inputData.getDouble("latitude", 0.0)
        val longitude = inputData.getDouble("longitude", 0.0)
        Log.d("HttpWorker", "Обработка отправки локации, latitude:$latitude longitude:$longitude")

        val localDate = inputData.getString("localDate") ?: ""
        val batteryPercentage = inputData.getInt("batteryPercentage", 0)

        if (apiUrl.isNullOrEmpty()) {
            Log.e("HttpWorker", "API URL is not set in the input data.")
            return Result.failure()
        }

        // Either coordinate being exactly 0.0 drops the point: for latitude 0.0 and longitude 30.5
        // nothing is sent or stored, and success keeps the work from being marked failed.
        if (latitude == 0.0 || longitude == 0.0) {
            Log.e("HttpWorker", "Invalid value: latitude:$latitude longitude:$longitude")
            return Result.success()
        }

        val location = LocationEntity(
            userId = userId,
            latitude = latitude,
            longitude = longitude,
            localDate = localDate,
            batteryPercentage = batteryPercentage
        )

        val jsonArray = JSONArray().apply { put(location.toJson()) }

        return try {
            // Locations go to their own endpoint but use the same array body and fallback as
            // events.
            sendHttpRequest("$apiUrl/coordinates/several", jsonArray, authToken).use { response ->
                Log.e("HttpWorker", response.toString())
                if (!response.isSuccessful) throw IOException("HTTP ${response.code}")
            }
            Result.success()
        } catch (e: Exception) {
            Log.e("HttpWorker", e.toString())
            try {
                saveLocationToDb(location)
                Result.success()
            } catch (e: Exception) {
                Log.e("HttpWorker", "Database error: ${e.message}")
                Result.failure()
            }
        }
    }

    /**
     * Unlike the other handlers, this one takes no user id and checks only for a null URL; an
     * empty URL reaches the request, where "/floor-changes" is not a valid URL, so the call throws
     * and the catch stores the event.
     */
    private suspend fun handleFloorChange(apiUrl: String?, authToken: String?): Result {
        val fromFloor = inputData.getInt("fromFloor", 0)
        val toFloor = inputData.getInt("toFloor", 0)
        val baseFloor = inputData.getInt("baseFloor", 0)
        val floorHeight = inputData.getDouble("floorHeight", 0.0)
        val stabilityInterval = inputData.getInt("stabilityInterval", 0)
        // An absent timestamp is stored or sent as 0.
        val timestamp = inputData.getLong("timestamp", 0)

        val event = FloorChangeEventEntity(
            fromFloor = fromFloor,
            toFloor = toFloor,
            baseFloor = baseFloor,
            floorHeight = floorHeight,
            stabilityInterval = stabilityInterval,
            timestamp = timestamp
        )

        if (apiUrl == null) {
            saveFloorChangeToDb(event)
            return Result.success()
        }

        return try {
            val jsonArray = JSONArray().apply { put(event.toJson()) }
            // use closes the response and yields only whether the status was 2xx.
            val sent = sendHttpRequest("$apiUrl/floor-changes", jsonArray, authToken).use { it.isSuccessful }
            // As for events and locations, a non-2xx status also stores the event. Every branch
            // returns success.
            if (sent) Result.success() else {
                saveFloorChangeToDb(event)
                Result.success()
            }
        } catch (e: Exception) {
            // A save that throws here or in the else branch is not caught, so it propagates out of
            // doWork.
            saveFloorChangeToDb(event)
            Result.success()
        }
    }

    /**
     * Each save moves the repository write onto Dispatchers.IO.
     */
    private suspend fun saveEventToDb(event: Event) {
        withContext(Dispatchers.IO) {
            repository.saveEvent(event)
        }
    }

    private suspend fun saveLocationToDb(location: LocationEntity) {
        withContext(Dispatchers.IO) {
            repository.saveLocation(location)
        }
    }

    private suspend fun saveFloorChangeToDb(event: FloorChangeEventEntity) {
        withContext(Dispatchers.IO) {
            repository.saveFloorChangeEvent(event)
        }
    }

    companion object {

        /**
         * Builds a new OkHttpClient on each call and runs the blocking execute on Dispatchers.IO.
         * A non-2xx status is returned, not thrown, while network errors throw; the caller must
         * close the returned Response.
         */
        internal suspend fun sendHttpRequest(url: String, jsonArray: JSONArray, token: String? = null): Response {
            return withContext(Dispatchers.IO) {
                val client = OkHttpClient()
                val requestBody = jsonArray.toString().toRequestBody("application/json".toMediaType())
                val requestBuilder = Request.Builder().url(url).post(requestBody)

                // With a null token the request goes out with no x-api-key header.
                token?.let { requestBuilder.addHeader("x-api-key", it) }

                val request = requestBuilder.build()
                client.newCall(request).execute()
            }
        }

        /**
         * Suspends because it reads three settings from the repository before building the
         * request; the values are copied into the input data now, so a setting changed later does
         * not reach work already enqueued.
         */
        suspend fun enqueueWork(context: Context, dataType: String, data: Map<String, Any>) {

            val dataBuilder = Data.Builder()
            val repository = AppRepository(context)
            val authToken = repository.getSetting("auth_token")?.value
            val userId = repository.getSetting("user_id")?.value?.toIntOrNull()
            val apiUrl = repository.getSetting("api_url")?.value

            authToken?.let {
                dataBuilder.putString("authToken", it)
            }
            userId?.let {
                dataBuilder.putInt("userId", it)
            }
            apiUrl?.let {
                dataBuilder.putString("api_url", it)
            }

            dataBuilder.putString("dataType", dataType)

            // This loop runs after the settings are put, so an entry with the same key, such as
            // "api_url", overrides the stored setting. Values other than Int, Long, String and
            // Double are skipped.
            for ((key, value) in data) {
                // A Float latitude, for example, matches no branch and is skipped, so
                // handleLocation reads 0.0 and drops the point.
                when (value) {
                    is Int -> dataBuilder.putInt(key, value)
                    is Long -> dataBuilder.putLong(key, value)
                    is String -> dataBuilder.putString(key, value)
                    is Double -> dataBuilder.putDouble(key, value)
                    // Добавьте другие типы значений по необходимости
                }
            }

            val inputData = dataBuilder.build()

            // Exponential backoff applies only when the worker returns a retry result.
            val workRequest = OneTimeWorkRequestBuilder<HttpWorker>()
                .setInputData(inputData)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    WorkRequest.DEFAULT_BACKOFF_DELAY_MILLIS,
                    TimeUnit.MILLISECONDS
                )
                .build()

            // No unique name is given, so every call enqueues a separate request, even for
            // identical data.
            WorkManager.getInstance(context).enqueue(workRequest)
        }

        /**
         * Writing "auth_token", "user_id" or "api_url" here changes what later enqueueWork calls
         * put into the input.
         */
        suspend fun saveSetting(context: Context, key: String, value: String) {
            val repository = AppRepository(context)
            repository.saveSetting(key, value)
        }

        suspend fun getSetting(context: Context, key: String): String? {
            val repository = AppRepository(context)
            // Returns null when no setting exists under the key.
            return repository.getSetting(key)?.value
        }
    }
}
