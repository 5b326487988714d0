/*
 * Runs a single HTTP download into a file as a foreground service, reached by bound clients
 * through LocalBinder. startDownload claims the isDownloading flag, goes foreground and enqueues
 * an OkHttp call whose response body is wrapped in ProgressResponseBody. Each throttled progress
 * tick updates the notification, sends a local broadcast and writes progress to the default
 * SharedPreferences. Success, HTTP error and I/O failure all end the same way: clear the saved
 * state, detach the notification, release the flag and stop the service. The notification's Cancel
 * action arrives as ACTION_STOP in onStartCommand and cancels the call in flight.
 */
package com.prilario.telecom.appextensionslibrary.map.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.prilario.telecom.appextensionslibrary.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class DownloadForegroundService : Service() {

    companion object {
        const val ACTION_STOP = "ACTION_STOP"

        /**
         * Local broadcast actions. Progress carries EXTRA_PROGRESS and EXTRA_FILE, error carries
         * EXTRA_MESSAGE and EXTRA_FILE, complete carries only EXTRA_FILE, and cancel carries no
         * extras.
         */
        const val ACTION_PROGRESS = "com.example.LOCAL_DOWNLOAD_PROGRESS"
        const val ACTION_COMPLETE = "com.example.LOCAL_DOWNLOAD_COMPLETE"
        const val ACTION_ERROR = "com.example.LOCAL_DOWNLOAD_ERROR"
        const val ACTION_CANCEL = "com.example.LOCAL_DOWNLOAD_CANCEL"

        const val EXTRA_PROGRESS = "progress"
        const val EXTRA_MESSAGE = "message"
        const val EXTRA_FILE = "file"

        private const val CHANNEL_ID = "DOWNLOAD_CHANNEL"
        /**
         * Because this id is fixed, every updateNotification call replaces the notification that
         * startForeground posted.
         */
        private const val NOTIF_ID = 123
    }

    private val binder = LocalBinder()
    /**
     * Prevents overlapping downloads. The compare-and-set in startDownload sets it to true, and
     * only the terminal paths of the callback set it back to false.
     */
    private val isDownloading = AtomicBoolean(false)
    /**
     * Kept so cancelDownload can cancel the running request; it still refers to the last call
     * after that call ends.
     */
    private var currentCall: Call? = null
    /**
     * Lazy because the service has no base Context while its properties are initialised.
     */
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }

    inner class LocalBinder : Binder() {
        fun getService(): DownloadForegroundService = this@DownloadForegroundService
    }

    override fun onCreate() {
        super.onCreate()
        createNotificationChannelIfNeeded()
    }

    /**
     * Only ACTION_STOP is handled; any other start, including a sticky restart with a null intent,
     * just keeps the service alive. Cancelling makes the pending call end with an IOException, so
     * the callback's failure handling then does the cleanup.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (intent?.action == ACTION_STOP) {
            cancelDownload()
            sendLocalBroadcastCancel()
        }
        return START_STICKY
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isDownloading.get()) cancelDownload()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    /**
     * Returns at once: the transfer runs on OkHttp's dispatcher thread and reports only through
     * broadcasts, the notification and preferences. A second call during a download gets an error
     * broadcast for its own file and leaves the running download untouched.
     */
    fun startDownload(url: String, outFile: File) {
        if (!isDownloading.compareAndSet(false, true)) {
            sendLocalBroadcastError("Уже идёт другая загрузка", outFile.name)
            return
        }

        // Saved before the request, so readers of the preferences see the new file at progress 0
        // from the start.
        saveStateToPrefs(true, outFile.name, 0)
        startForeground(NOTIF_ID, createNotification("Загрузка...", 0))

        val logging = HttpLoggingInterceptor { message -> Log.d("OkHttp", message) }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }

        // A new client is built per download. The interceptor swaps the body for
        // ProgressResponseBody, so the reads that copyTo makes in onResponse produce the progress
        // ticks.
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .writeTimeout(30, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                val originalResponse = chain.proceed(chain.request())
                // A response without a body passes through unwrapped and reports no progress.
                val body = originalResponse.body ?: return@addInterceptor originalResponse
                val wrappedBody = ProgressResponseBody(body) { bytesRead, contentLen ->
                    val progress = if (contentLen > 0) ((bytesRead.toDouble() / contentLen) * 100).toInt() else 0
                    updateNotification("Загрузка...", progress)

                    sendLocalBroadcastProgress(progress, outFile.name)

                    saveStateToPrefs(true, outFile.name, progress)
                }
                originalResponse.newBuilder().body(wrappedBody).build()
            }
            .build()

        val request = Request.Builder().url(url).build()
        currentCall = client.newCall(request)
        currentCall?.enqueue(object : Callback {
            // Covers network failure or cancellation before a response. It removes any partial
            // file, leaves a final error notification and runs the same cleanup as onResponse.
            override fun onFailure(call: Call, e: IOException) {
                Log.e("DownloadService", "Ошибка загрузки", e)
                if (outFile.exists()) outFile.delete()
                updateNotification("Ошибка: ${e.message}", -1)
                sendLocalBroadcastError(e.message ?: "Неизвестная ошибка", outFile.name)

                clearStateInPrefs()
                // DETACH keeps the last notification visible and dismissible after leaving the
                // foreground. The flag is released before stopSelf, so a bound client can start
                // another download.
                ServiceCompat.stopForeground(this@DownloadForegroundService, ServiceCompat.STOP_FOREGROUND_DETACH)
                isDownloading.set(false)
                stopSelf()
            }

            override fun onResponse(call: Call, response: Response) {
                // A non-success status writes nothing and deletes any existing file with that
                // name.
                if (!response.isSuccessful) {
                    Log.e("DownloadService", "HTTP ${response.code}")
                    response.close()
                    if (outFile.exists()) outFile.delete()
                    updateNotification("Ошибка: ${response.code}", -1)
                    sendLocalBroadcastError("HTTP ${response.code}", outFile.name)

                    clearStateInPrefs()
                    ServiceCompat.stopForeground(this@DownloadForegroundService, ServiceCompat.STOP_FOREGROUND_DETACH)
                    isDownloading.set(false)
                    stopSelf()
                    return
                }
                try {
                    // copyTo drives ProgressResponseBody's reads, so progress callbacks fire on
                    // this thread. If the body is null, nothing is written but completion is still
                    // broadcast.
                    response.body?.byteStream()?.use { input ->
                        FileOutputStream(outFile).use { output ->
                            input.copyTo(output)
                        }
                    }
                    updateNotification("Скачано!", 100)

                    sendLocalBroadcastComplete(outFile.name)
                } catch (ex: Exception) {
                    Log.e("DownloadService", "Ошибка загрузки", ex)
                    if (outFile.exists()) outFile.delete()
                    updateNotification("Ошибка: ${ex.message}", -1)
                    sendLocalBroadcastError(ex.message ?: "Ошибка при сохранении", outFile.name)
                }

                // The same cleanup runs after both a successful and a failed save.
                clearStateInPrefs()
                ServiceCompat.stopForeground(this@DownloadForegroundService, ServiceCompat.STOP_FOREGROUND_DETACH)
                isDownloading.set(false)
                stopSelf()
            }
        })
    }

    /**
     * Does nothing unless a download is flagged.
     */
    fun cancelDownload() {
        if (isDownloading.get()) currentCall?.cancel()
    }

    private fun sendLocalBroadcastProgress(progress: Int, fileName: String) {
        val intent = Intent(ACTION_PROGRESS).apply {
            putExtra(EXTRA_PROGRESS, progress)
            putExtra(EXTRA_FILE, fileName)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun sendLocalBroadcastComplete(fileName: String) {
        val intent = Intent(ACTION_COMPLETE).apply {
            putExtra(EXTRA_FILE, fileName)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun sendLocalBroadcastError(msg: String, fileName: String) {
        val intent = Intent(ACTION_ERROR).apply {
            putExtra(EXTRA_MESSAGE, msg)
            putExtra(EXTRA_FILE, fileName)
        }
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    private fun sendLocalBroadcastCancel() {
        val intent = Intent(ACTION_CANCEL)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * apply writes asynchronously, which matters because this runs on every progress tick.
     */
    private fun saveStateToPrefs(isDownloading: Boolean, file: String, progress: Int) {
        prefs.edit()
            .putBoolean("isDownloading", isDownloading)
            .putString("currentFile", file)
            .putInt("progress", progress)
            .apply()
    }

    /**
     * Removes currentFile rather than blanking it.
     */
    private fun clearStateInPrefs() {
        prefs.edit()
            .putBoolean("isDownloading", false)
            .remove("currentFile")
            .putInt("progress", 0)
            .apply()
    }

    /**
     * The Cancel action's PendingIntent restarts this service with ACTION_STOP, which
     * onStartCommand handles.
     */
    private fun createNotification(title: String, progress: Int): Notification {
        val stopIntent = Intent(this, DownloadForegroundService::class.java).apply { action = ACTION_STOP }
        // Request code 0 with the same intent means every rebuild reuses one PendingIntent.
        val stopPending = PendingIntent.getService(
            this, 0, stopIntent, PendingIntent.FLAG_IMMUTABLE
        )

        val builder = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.appextensionslibrary_ic_download)
            .setContentTitle(title)
            .setOngoing(progress in 0..99)
        // The outcome (100, or -1 for an error) stays after the service ends: it can be swiped
        // away and has no Cancel.
        if (progress in 0..99) builder.addAction(R.drawable.appextensionslibrary_ic_cancel, "Отмена", stopPending)

        // A negative value removes the bar (max 0) and shows "..." instead of a percent.
        if (progress >= 0) {
            builder.setProgress(100, progress, false)
            builder.setContentText("$progress%")
        } else {
            builder.setProgress(0, 0, false)
            builder.setContentText("...")
        }

        return builder.build()
    }

    /**
     * Posting under NOTIF_ID replaces the foreground notification in place.
     */
    private fun updateNotification(title: String, progress: Int) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify(NOTIF_ID, createNotification(title, progress))
    }

    /**
     * Recreating a channel with the same id only updates its name and description. IMPORTANCE_LOW
     * keeps the frequent updates silent.
     */
    private fun createNotificationChannelIfNeeded() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Загрузка MBTiles",
            NotificationManager.IMPORTANCE_LOW
        ).apply {
            description = "Foreground Service для скачивания карт"
        }
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        manager.createNotificationChannel(channel)
    }
}
