/*
 * Keeps the device's alarms in step with a list of tasks. scheduleTasks compares the incoming list
 * with the tasks stored through AppRepository: it deletes tasks that are no longer present, and it
 * saves and reschedules tasks that changed. Each task owns two broadcast alarms to
 * TaskNotificationReceiver, one firing a minute before its start and one a minute before its end.
 * cancelNotification and scheduleNotification build these PendingIntents with the same action and
 * request code, so a later cancel matches the alarm set earlier. setAlarm picks exact or inexact
 * delivery from the platform level and the app's exact-alarm permission.
 */
package com.prilario.telecom.appextensionslibrary.map.util

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.database.entities.TaskEntity
import com.prilario.telecom.appextensionslibrary.receiver.TaskNotificationReceiver
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class TaskScheduler(private val context: Context) {

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    private val repository = AppRepository(context)
    /**
     * The pattern uses the default locale and serves two jobs: parsing dateStart and formatting
     * the times written to the log.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Must run in a coroutine. The stored tasks are read once, so both passes below work on the
     * same snapshot. An empty newTasks cancels and deletes every stored task.
     */
    suspend fun scheduleTasks(newTasks: List<TaskEntity>) {
        val oldTasks = repository.getAllTasks()

        // Находим удалённые задачи и отменяем их уведомления
        val newTasksIds = newTasks.map { it.id }.toSet()
        oldTasks.filter { old -> old.id !in newTasksIds }
            .forEach { task ->
                cancelNotification(task)
                repository.deleteTaskById(task.id)
            }

        // Добавляем или обновляем задачи
        newTasks.forEach { newTask ->
            val oldTask = oldTasks.firstOrNull { it.id == newTask.id }
            // A task with no stored copy gets a null oldTask, so it always counts as updated and
            // is saved and scheduled. Otherwise equality of the two entities decides.
            val isUpdated = oldTask != newTask
            // A task equal to its stored copy is neither saved nor rescheduled, so its existing
            // alarms are left alone. A changed task first loses the alarms of its old times.
            if (isUpdated) {
                oldTask?.let { cancelNotification(it) }
                repository.saveTasks(listOf(newTask))
                scheduleNotification(newTask)
            }
        }
    }

    /**
     * Rebuilds both PendingIntents exactly as scheduleNotification does. Matching uses the
     * component, action and request code, not the extras, so leaving out description and message
     * here still finds the alarms. Cancelling the PendingIntent after the alarm also drops it from
     * the system.
     */
    private fun cancelNotification(task: TaskEntity) {
        Log.d("TaskScheduler", "Canceling notification for task ${task.id}")

        // Отмена start alarm
        val startIntent = Intent(context, TaskNotificationReceiver::class.java).apply {
            putExtra("taskId", task.id)
            action = "com.prilario.telecom.TASK_START_${task.id}"
        }
        // The start alarm uses request code task.id * 2 and the end alarm uses task.id * 2 + 1.
        // Task 5 therefore uses 10 and 11, and task 6 uses 12 and 13, so no two tasks share a
        // code.
        PendingIntent.getBroadcast(context, task.id * 2, startIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE).also {
            alarmManager.cancel(it)
            it.cancel()
        }

        // Отмена end alarm
        val endIntent = Intent(context, TaskNotificationReceiver::class.java).apply {
            putExtra("taskId", task.id)
            action = "com.prilario.telecom.TASK_END_${task.id}"
        }
        PendingIntent.getBroadcast(context, task.id * 2 + 1, endIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE).also {
            alarmManager.cancel(it)
            it.cancel()
        }

        // Убрать текущее уведомление, если оно уже показано
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(task.id + 100000)
    }

    /**
     * dateStart is text in dateFormat. dateEnd is used as a millisecond time and compared directly
     * with now.
     */
    private fun scheduleNotification(task: TaskEntity) {
        // A start that cannot be parsed becomes 0. Its trigger then lies far in the past, so the
        // start alarm is skipped and nothing is thrown.
        val startTime = try {
            dateFormat.parse(task.dateStart)?.time ?: 0L
        } catch (e: Exception) {
            0L
        }

        val endTime = task.dateEnd
        val oneMinuteMs = 60 * 1000L
        val now = System.currentTimeMillis()

        Log.d("TaskScheduler", "Scheduling task ${task.id}: start=${task.dateStart}, now=${dateFormat.format(Date(now))}")

        // Уведомление "задача начнется" — за минуту до старта
        val startTriggerTime = startTime - oneMinuteMs
        // Worked case: a start of 10:00:00 gives a trigger of 09:59:00. Called at 09:58 the alarm
        // is set; called at 09:59:30 it is skipped. A task starting within the next minute
        // therefore gets no start warning.
        if (startTriggerTime > now) {
            Log.d("TaskScheduler", "Setting start alarm for task ${task.id} at ${dateFormat.format(Date(startTriggerTime))}")
            val startIntent = Intent(context, TaskNotificationReceiver::class.java).apply {
                putExtra("taskId", task.id)
                putExtra("description", task.description)
                putExtra("message", "Задача начнется через 1 минуту")
                action = "com.prilario.telecom.TASK_START_${task.id}"
            }
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // rescheduled task carries its new description and message.
            val startPendingIntent = PendingIntent.getBroadcast(
                context,
                task.id * 2,
                startIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            setAlarm(startTriggerTime, startPendingIntent)
        } else {
            Log.w("TaskScheduler", "Start alarm for task ${task.id} is in the past, skipping. Trigger: ${dateFormat.format(Date(startTriggerTime))}")
        }

        // Уведомление "задача завершится" — за минуту до конца
        val endTriggerTime = endTime - oneMinuteMs
        // The end alarm is decided separately from the start alarm, so a task that has already
        // started can still get its end warning.
        if (endTriggerTime > now) {
            Log.d("TaskScheduler", "Setting end alarm for task ${task.id} at ${dateFormat.format(Date(endTriggerTime))}")
            val endIntent = Intent(context, TaskNotificationReceiver::class.java).apply {
                putExtra("taskId", task.id)
                putExtra("description", task.description)
                putExtra("message", "Задача завершится через 1 минуту")
                action = "com.prilario.telecom.TASK_END_${task.id}"
            }
            val endPendingIntent = PendingIntent.getBroadcast(
                context,
                task.id * 2 + 1,
                endIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            setAlarm(endTriggerTime, endPendingIntent)
        } else {
            Log.w("TaskScheduler", "End alarm for task ${task.id} is in the past, skipping. Trigger: ${dateFormat.format(Date(endTriggerTime))}")
        }
    }

    /**
     * From Android 12 (S) on, exact alarms need permission, which canScheduleExactAlarms reports.
     * Without it the alarm is set inexact and may fire late. Both branches use RTC_WAKEUP with
     * allow-while-idle, so the alarm can wake the device in idle mode.
     */
    private fun setAlarm(triggerAtMillis: Long, pendingIntent: PendingIntent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
            } else {
                // Используем неточный
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAtMillis,
                    pendingIntent
                )
            }
        } else {
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent
            )
        }
    }
}
