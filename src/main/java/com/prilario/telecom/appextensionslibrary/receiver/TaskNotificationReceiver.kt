/*
 * Handles an alarm broadcast that carries a task id, description and message, and shows a
 * high-importance notification only while the task still exists in the app repository. onReceive
 * checks the id, runs the database lookup on an IO coroutine under goAsync, and calls
 * showNotification only when the task is found. showNotification registers the channel and builds
 * a launch intent tagged with the task id. It then picks an icon through getSmallIcon and an
 * accent color from the host's resources, and posts under an id derived from the task id.
 */
package com.prilario.telecom.appextensionslibrary.receiver

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.core.app.NotificationCompat
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class TaskNotificationReceiver : BroadcastReceiver() {
    override fun onReceive(
        context: Context,
        intent: Intent,
    ) {
        // -1 marks a missing taskId extra; missing description or message text becomes an empty
        // string, so the notification is still built.
        val taskId = intent.getIntExtra("taskId", -1)
        val description = intent.getStringExtra("description") ?: ""
        val message = intent.getStringExtra("message") ?: ""

        Log.d("TaskNotification", "Received notification alarm for taskId: $taskId")

        if (taskId != -1) {
            // Проверяем, существует ли задача в базе данных
            // goAsync keeps the broadcast, and so the process, alive until the lookup has ended.
            val pendingResult = goAsync()
            // pendingResult.finish runs from invokeOnCompletion, so the broadcast is released
            // whether the lookup returns normally or throws.
            CoroutineScope(Dispatchers.IO).launch {
                val repository = AppRepository(context)
                val task = repository.getTaskById(taskId)

                if (task != null) {
                    Log.d("TaskNotification", "Task $taskId found in DB, showing notification")
                    showNotification(context, taskId, description, message)
                } else {
                    Log.d(
                        "TaskNotification",
                        "Task $taskId NOT found in DB, skipping notification",
                    )
                }
            }.invokeOnCompletion { pendingResult.finish() }
        } else {
            Log.e("TaskNotification", "Invalid taskId received")
        }
    }

    fun showNotification(
        context: Context,
        taskId: Int,
        description: String,
        message: String,
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // 1. Notification channel
        val channelId = "telecom_app_task_notifications"
        // The channel is registered on every post, so no separate setup call has to come before
        // showNotification.
        val channel =
            NotificationChannel(
                channelId,
                "Task Notifications (Telecom)",
                NotificationManager.IMPORTANCE_HIGH,
            ).apply {
                this.description = "Notifications for scheduled tasks"
                enableLights(true)
                enableVibration(true)
            }
        notificationManager.createNotificationChannel(channel)

        // 2. Clickable notification - напрямую открываем приложение
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)?.apply {
            // Lets the launched activity tell which task's notification was tapped.
            putExtra("clicked_task_id", taskId)
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
        }

        // Using taskId as the request code gives each task its own PendingIntent, so
        // FLAG_UPDATE_CURRENT only replaces the extras of that same task's intent.
        val pendingIntent = PendingIntent.getActivity(
            context, taskId, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // 3. Visual Identification
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(getSmallIcon(context))
            .setContentTitle(description)
            .setContentText(message)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setDefaults(NotificationCompat.DEFAULT_ALL)
            .setContentIntent(pendingIntent)
            .setAutoCancel(true)

        // getIdentifier returns 0 when the host app defines no such color, which selects the
        // system fallback color below.
        val accentColorRes = context.resources.getIdentifier(
            "notification_accent_color",
            "color",
            context.packageName
        )

        if (accentColorRes != 0) {
            notificationBuilder.setColor(context.getColor(accentColorRes))
        } else {
            notificationBuilder.setColor(context.getColor(android.R.color.holo_blue_dark))
        }

        val notification = notificationBuilder.build()

        // For example, taskId 7 gives notificationId 100007; a second alarm for the same task
        // replaces that notification instead of adding another.
        val notificationId = 100000 + taskId
        Log.d("TaskNotification", "Posting notification for taskId: $taskId with notificationId: $notificationId")
        notificationManager.notify(notificationId, notification)
    }

    /**
     * Tries the host's ic_stat_notification drawable, then the app's own icon, then the system
     * info icon, and treats 0 as "not found" at each step.
     */
    private fun getSmallIcon(context: Context): Int {
        // Пытаемся найти кастомную иконку ic_stat_notification в ресурсах хоста
        val resourceId = context.resources.getIdentifier("ic_stat_notification", "drawable", context.packageName)
        if (resourceId != 0) {
            return resourceId
        }

        // Если не нашли, используем иконку самого приложения как fallback
        val appIcon = context.applicationInfo.icon
        if (appIcon != 0) {
            return appIcon
        }

        // В крайнем случае используем системную иконку
        return android.R.drawable.ic_dialog_info
    }
}
