package com.prilario.telecom.appextensionslibrary

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.prilario.telecom.appextensionslibrary.database.entities.TaskEntity
import com.prilario.telecom.appextensionslibrary.map.util.TaskScheduler
import com.security.mobile.MainActivity
import com.security.mobile.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class TaskNotificationTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    private val alarms get() = shadowOf(ctx.getSystemService(AlarmManager::class.java))
    private val notifications get() = shadowOf(ctx.getSystemService(NotificationManager::class.java))
    private val now = System.currentTimeMillis()
    private fun at(ms: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(ms))

    @Before fun setUp() = DataLayerTest.freshDatabase()

    @Test fun scheduledAlarmFiresTheTaskNotification() = runBlocking {
        val start = (now + 3_600_000) / 1000 * 1000
        TaskScheduler(ctx).scheduleTasks(listOf(
            TaskEntity(1, "Patrol A", at(start), now + 7_200_000),
            TaskEntity(2, "Patrol B", at(start), now + 7_200_000)
        ))
        assertEquals(4, alarms.scheduledAlarms.size)
        val alarm = alarms.scheduledAlarms.single { fired(it.operation).action == "com.prilario.telecom.TASK_START_2" }
        assertEquals(start - 60_000, alarm.triggerAtTime)

        alarm.operation!!.send()
        val n = waitForNotification(100002)
        assertEquals("Patrol B", n.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Задача начнется через 1 минуту", n.extras.getString(Notification.EXTRA_TEXT))
        val tap = shadowOf(n.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component?.className)
        assertEquals(2, tap.getIntExtra("clicked_task_id", -1))
    }

    @Test fun removedOrChangedTasksLoseTheirAlarmsAndARemovedTaskPostsNothing() = runBlocking {
        val scheduler = TaskScheduler(ctx)
        scheduler.scheduleTasks(listOf(
            TaskEntity(1, "Patrol A", at(now + 3_600_000), now + 7_200_000),
            TaskEntity(2, "Patrol B", at(now + 3_600_000), now + 7_200_000)
        ))
        val firedFor2 = fired(alarms.scheduledAlarms.first { fired(it.operation).getIntExtra("taskId", 0) == 2 }.operation)
        val firedFor1 = fired(alarms.scheduledAlarms.first { fired(it.operation).getIntExtra("taskId", 0) == 1 }.operation)

        // task 2 is gone; task 1 moved to a time already past: no alarm of either stays
        scheduler.scheduleTasks(listOf(TaskEntity(1, "Patrol A", at(now - 7_200_000), now - 3_600_000)))
        assertEquals(0, alarms.scheduledAlarms.size)

        ctx.sendBroadcast(firedFor2)
        ctx.sendBroadcast(firedFor1)
        waitForNotification(100001)
        Thread.sleep(300)
        assertNull(notifications.getNotification(100002))
    }

    @Test fun theAlarmBroadcastLastsUntilTheNotificationIsPosted() = runBlocking {
        TaskScheduler(ctx).scheduleTasks(listOf(TaskEntity(3, "Patrol C", at(now + 3_600_000), now + 7_200_000)))
        var postedWhenDone: Boolean? = null
        ctx.sendOrderedBroadcast(fired(alarms.scheduledAlarms.first().operation), null, object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) { postedWhenDone = notifications.getNotification(100003) != null }
        }, null, 0, null, null)
        assertEquals(true, waitFor("the broadcast to end") { postedWhenDone })
    }

    private fun fired(operation: PendingIntent?): Intent = shadowOf(operation!!).savedIntent

    private fun waitForNotification(id: Int): Notification = waitFor("notification $id") { notifications.getNotification(id) }
}
