/*
 * Drives ForegroundServicePlugin through BridgeHarness the way the web page does: each call sends
 * a plugin method with JSON options over the bridge and reads back the answer. The tests then
 * check the plugin's effects in Robolectric shadows, the Room database through AppRepository,
 * WorkManager, shared preferences and a local MockWebServer. Calls that open a screen or ask for
 * permissions are answered by hand through the harness, in the order the activity expects. setUp
 * clears the database and installs a synchronous test WorkManager before each harness is built.
 */
package com.braritix.capacitor.plugin.foreground

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.SystemClock
import android.provider.Settings
import androidx.work.Configuration
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import com.prilario.telecom.appextensionslibrary.DataLayerTest
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.database.entities.FaceAuthEntity
import com.prilario.telecom.appextensionslibrary.map.model.Task
import com.prilario.telecom.appextensionslibrary.map.ui.MapActivity
import com.prilario.telecom.appextensionslibrary.utils.PluginLocale
import com.security.mobile.BridgeHarness
import com.security.mobile.MainActivity
import com.security.mobile.ShadowServiceWorkerController
import java.net.InetAddress
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.util.ReflectionHelpers

/** Each method of ForegroundServicePlugin, called through the bridge as the page calls it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowServiceWorkerController::class])
class ForegroundServicePluginTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var h: BridgeHarness
    private val plugin = "ForegroundServicePlugin"

    @Before fun setUp() {
        // Clears the process-wide database instance so the plugin and this test open a new
        // database and no rows carry over from an earlier test.
        DataLayerTest.freshDatabase()
        // The SynchronousExecutor makes WorkManager's own bookkeeping run on the calling thread,
        // so work states can be read right after a plugin call.
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        h = BridgeHarness()
    }

    /**
     * Sends a plugin call and blocks for its answer, which carries a success flag and either data
     * or error.
     */
    private fun call(method: String, options: JSONObject = JSONObject()) = h.answer(h.call(plugin, method, options))
    /**
     * Asserts success and returns the data object, or an empty object when the answer has none, so
     * callers can read fields without null checks.
     */
    private fun data(method: String, options: JSONObject = JSONObject()): JSONObject =
        call(method, options).also { assertTrue(it.toString(), it.getBoolean("success")) }.optJSONObject("data") ?: JSONObject()
    /**
     * Asserts failure and returns only the error message, which the tests match by substring.
     */
    private fun error(method: String, options: JSONObject = JSONObject()): String =
        call(method, options).also { assertFalse(it.toString(), it.getBoolean("success")) }.getJSONObject("error").getString("message")
    private fun opts(vararg kv: Pair<String, Any>) = JSONObject().apply { kv.forEach { (k, v) -> put(k, v) } }

    /** A screen started for a result answers the way the screen does: its result handed back to MainActivity. */
    private fun answerScreen(callbackId: String, resultCode: Int, result: Intent? = null): Pair<Intent, JSONObject> {
        val intent = h.startedForResult()
        return intent to h.answerScreen(callbackId, intent, resultCode, result)
    }

    /**
     * Reads the states of every WorkInfo enqueued under one unique name. An empty list means
     * nothing was ever enqueued.
     */
    private fun work(name: String): List<WorkInfo.State> =
        WorkManager.getInstance(app).getWorkInfosForUniqueWork(name).get().map { it.state }

    @Test fun settingsAndLanguage() {
        assertEquals("success", data("saveSetting", opts("key" to "user_id", "value" to "7")).getString("status"))
        assertEquals("7", runBlocking { AppRepository(app).getSetting("user_id")!!.value })

        // The code "KK" is answered as "kk", so the plugin lowercases the code. Toggling then
        // moves from kk to ru.
        assertEquals("kk", data("setPluginLanguage", opts("lang" to "KK")).getString("lang"))
        assertEquals("kk", data("getPluginLanguage").getString("lang"))
        assertEquals("ru", data("togglePluginLanguage").getString("lang"))
        assertEquals("ru", PluginLocale.get(app))
        // A missing lang and an unsupported one both fail. The stored locale stays "ru", so a
        // rejected call leaves the language unchanged.
        assertTrue(error("setPluginLanguage").contains("required"))
        assertTrue(error("setPluginLanguage", opts("lang" to "en")).contains("Unsupported"))
        assertEquals("ru", PluginLocale.get(app))
    }

    @Test fun scheduleTasksSetsAlarmsAndATaskNotificationTapReachesThePage() {
        // The task starts two hours from now and ends one hour after that. Both times are in the
        // future, and one task leads to two alarms.
        val start = System.currentTimeMillis() + TimeUnit.HOURS.toMillis(2)
        val task = opts("id" to 4, "description" to "Patrol", "dateEnd" to start + TimeUnit.HOURS.toMillis(1),
            "dateStart" to java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault()).format(start))
        data("scheduleTasks", opts("tasks" to JSONArray().put(task)))
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        assertEquals(2, alarms.scheduledAlarms.size)
        assertEquals(4, runBlocking { AppRepository(app).getTaskById(4)!!.id })

        // Without dateEnd the whole call fails and its message names the missing field.
        task.remove("dateEnd")
        assertTrue(error("scheduleTasks", opts("tasks" to JSONArray().put(task))).contains("dateEnd"))

        // post returns the callback id without waiting. The listener's events later arrive under
        // that same id.
        val listener = h.post(plugin, "addListener", opts("eventName" to "taskNotificationClick"))
        val instance = h.activity.bridge.getPlugin(plugin).instance
        // addListener gives no answer; the page's tap comes once the listener stands
        h.until { ReflectionHelpers.callInstanceMethod<Boolean>(instance, "hasListeners",
            ReflectionHelpers.ClassParameter.from(String::class.java, "taskNotificationClick")) }
        // Delivers the notification's tap as a new intent to the running activity. Task id 4 then
        // comes back as taskId in the event's data.
        h.controller.newIntent(Intent(app, h.activity.javaClass).putExtra("clicked_task_id", 4))
        val event = h.answer(h.await(listener))
        assertEquals(4, event.getJSONObject("data").getInt("taskId"))
    }

    @Test fun aTaskNotificationThatStartsTheAppReachesThePageOnceItListens() {
        // Here the tap's intent starts the activity itself, before any listener exists. The event
        // must be held until addListener is called.
        h = BridgeHarness(Intent(app, MainActivity::class.java).putExtra("clicked_task_id", 31))
        val listener = h.post(plugin, "addListener", opts("eventName" to "taskNotificationClick"))
        assertEquals(31, h.answer(h.await(listener)).getJSONObject("data").getInt("taskId"))
        // Waits one second for more messages. None may carry the listener's callback id, so the
        // held event is not sent twice.
        assertTrue("delivered once", h.await(listener, 1000).none { it.contains("\"callbackId\":\"$listener\"") })
    }

    @Test fun permissionsAndSettingsScreens() {
        val status = data("checkPermissions")
        assertEquals("denied", status.getString("locationPermission"))
        // This holds on the SDK level Robolectric runs here. It is not a check of the device's
        // permission state.
        assertTrue(status.getBoolean("backgroundLocationSupported"))

        // foreground location first, then background, each answered as the system dialog answers
        val id = h.post(plugin, "requestPermissions")
        // The plugin asks for the two permissions one at a time and moves on to background
        // location only after fine location's result arrives.
        for (asked in listOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION)) {
            // the request stands once Activity has marked it current, which the plugin's thread does last
            h.until { shadowOf(h.activity).lastRequestedPermission?.requestedPermissions?.get(0) == asked &&
                ReflectionHelpers.getField<Boolean>(h.activity, "mHasCurrentPermissionsRequest") }
            val request = shadowOf(h.activity).lastRequestedPermission
            assertEquals(asked, request.requestedPermissions[0])
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // as the system answers: the request ends, then its result is handed to the activity
            ReflectionHelpers.setField(h.activity, "mHasCurrentPermissionsRequest", false)
            h.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        }
        val granted = h.answer(h.await(id)).getJSONObject("data")
        assertEquals("granted", granted.getString("locationPermission"))
        assertEquals("granted", granted.getString("backgroundLocationPermission"))

        // The data's own success flag is checked, along with the intent it started.
        assertTrue(data("openAppSettings").getBoolean("success"))
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(h.activity).nextStartedActivity.action)

        // With exact alarms refused, the plugin opens the system screen for exact alarms instead
        // of answering right away.
        ShadowAlarmManager.setCanScheduleExactAlarms(false)
        val exact = h.post(plugin, "requestExactAlarmPermission")
        val intent = h.startedForResult()
        // This is allowed before answering the screen, so the plugin's check on return sees the
        // permission as given and reports success.
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        val answer = h.answerScreen(exact, intent, Activity.RESULT_OK)
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, intent.action)
        assertTrue(answer.getBoolean("success"))
    }

    @Test fun trackingServiceSyncAndItsConfig() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        data("startForegroundService")
        // Starting the service enqueues a monitor worker that stays unfinished until it is
        // stopped.
        assertFalse(work("LocationServiceMonitorWorker").single().isFinished)
        data("stopForegroundService")
        // Stopping leaves exactly one entry for that unique name, in the CANCELLED state.
        assertEquals(listOf(WorkInfo.State.CANCELLED), work("LocationServiceMonitorWorker"))
        data("startSyncWorker")
        assertFalse(work("SyncWorker").single().isFinished)

        // intervalMs 1500.9 is stored as 1500, so the fraction is dropped rather than rounded.
        data("setTrackingConfig", opts("intervalMs" to 1500.9, "minAccuracyM" to 30))
        // "9:00" is stored zero-padded as "09:00"; "20:30" keeps its form.
        data("setTrackingSchedule", opts("enabled" to true, "start" to "9:00", "end" to "20:30"))
        data("refreshTracking")
        val prefs = app.getSharedPreferences("appext_tracking", Context.MODE_PRIVATE)
        assertEquals(1500, JSONObject(prefs.getString("config", "")!!).getLong("intervalMs"))
        val schedule = JSONObject(prefs.getString("schedule", "")!!)
        assertEquals("09:00", schedule.getString("start"))
        assertEquals("20:30", schedule.getString("end"))
        // Exactly these broadcast actions were sent, in this order.
        assertEquals(listOf("com.prilario.telecom.appextensionslibrary.ACTION_UPDATE_CONFIG",
            "com.prilario.telecom.appextensionslibrary.ACTION_UPDATE_CONFIG", "com.prilario.telecom.appextensionslibrary.ACTION_REFRESH"),
            shadowOf(app).broadcastIntents.map { it.action })
    }

    @Test fun locationDistanceAndEvents() {
        // Approximate location alone is enough, as checkPermissions reports it.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        shadowOf(app.getSystemService(LocationManager::class.java)).apply {
            setProviderEnabled(LocationManager.GPS_PROVIDER, true)
            setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
                latitude = 43.0; longitude = 76.0; accuracy = 5f
                time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
            })
        }
        // 0.01 degree of latitude at the same longitude is about 1111 m, checked within 5 m
        // against the last known GPS fix at 43.0, 76.0.
        assertEquals(1111.0, data("calculateDistanceToPoint", opts("latitude" to 43.01, "longitude" to 76.0)).getDouble("distance"), 5.0)
        assertTrue(error("calculateDistanceToPoint", opts("longitude" to 76.0)).contains("required"))
        assertEquals(43.0, data("fetchLocation").getDouble("latitude"), 1e-9)

        // Binds to loopback on port 0, so the system picks a free port. An empty MockResponse
        // answers the one event request with the default 200.
        val server = MockWebServer().apply { enqueue(MockResponse()); start(InetAddress.getByName("127.0.0.1"), 0) }
        data("saveSetting", opts("key" to "api_url", "value" to server.url("/api").toString()))
        // The options carry no coordinates. The latitude the server receives comes from the device
        // location set above.
        data("sendEvent", opts("localDate" to "2026-12-17T10:00:00", "targetId" to "12", "eventType" to "3", "userId" to "7"))
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        // The path is the saved api_url's "/api" with "/ui-events" added to it.
        assertEquals("/api/ui-events", request.path)
        val sent = JSONArray(request.body.readUtf8()).getJSONObject(0)
        // targetId was sent as the string "12" and arrives as the number 12.
        assertEquals(12, sent.getInt("targetId"))
        assertEquals(43.0, sent.getDouble("latitude"), 1e-9)
        server.shutdown()
    }

    @Test fun openMapStartsTheMapAndReturnsItsEvent() {
        val marker = opts("latitude" to "43.2389", "longitude" to "76.8897", "title" to "Gate")
        val id = h.post(plugin, "openMap", opts("taskList" to JSONArray().put(opts("id" to 9, "markers" to JSONArray().put(marker)))))
        // The result intent stands in for what MapActivity hands back. Its taskId and eventType
        // reappear in the plugin's answer data.
        val result = Intent().putExtra("taskId", 9).putExtra("latitude", "43.238900").putExtra("longitude", "76.889700")
            .putExtra("eventType", "go_to_task")
        val (intent, answer) = answerScreen(id, Activity.RESULT_OK, result)
        assertEquals(MapActivity::class.java.name, intent.component!!.className)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        val tasks = intent.getSerializableExtra("taskList") as ArrayList<Task>
        // The marker's "43.2389" reaches MapActivity as "43.238900", with six decimals.
        assertEquals("43.238900", tasks.single().markers.single().latitude)
        val data = answer.getJSONObject("data")
        assertEquals(9, data.getInt("taskId"))
        assertEquals("go_to_task", data.getString("eventType"))

        // A non-numeric latitude is rejected before any screen opens, with an error that says it
        // must be a number.
        marker.put("latitude", "north")
        assertTrue(error("openMap", opts("taskList" to JSONArray().put(opts("id" to 9, "markers" to JSONArray().put(marker)))))
            .contains("must be a number"))
        val canceled = h.post(plugin, "openMap", opts("taskList" to JSONArray()))
        // Even an empty task list opens the map. A canceled screen then ends the call as a
        // failure.
        assertFalse(answerScreen(canceled, Activity.RESULT_CANCELED).second.getBoolean("success"))
    }

    @Test fun faceScreensAndStoredFaces() {
        // Three arbitrary bytes, Base64 without line breaks, stand in as a photo. No face needs to
        // be found in it for the file to be written.
        val photo = android.util.Base64.encodeToString(byteArrayOf(1, 2, 3), android.util.Base64.NO_WRAP)
        val fromPhoto = h.post(plugin, "enrollFaceFromPhoto", opts("userId" to "7", "photoBase64" to photo))
        val (photoIntent, _) = answerScreen(fromPhoto, Activity.RESULT_CANCELED)
        // The decoded photo is written to a file named enroll_7_… for user 7. Its path goes to the
        // screen, and the file is still there after the screen is canceled.
        assertTrue(java.io.File(photoIntent.getStringExtra("photo_path")!!).let { it.isFile && it.name.startsWith("enroll_7_") })
        assertTrue(error("enrollFaceFromPhoto", opts("photoBase64" to photo)).contains("userId"))
        assertTrue(error("verifyFace").contains("userId"))

        runBlocking {
            // Two users are stored directly, so deleting user 7 and then deleting all can each be
            // checked on its own.
            AppRepository(app).saveFaceAuth(FaceAuthEntity("7", "[0.1]", 1L))
            AppRepository(app).saveFaceAuth(FaceAuthEntity("8", "[0.2]", 1L))
        }
        assertTrue(data("isFaceEnrolled", opts("userId" to "7")).getBoolean("isEnrolled"))
        assertTrue(data("deleteFaceData", opts("userId" to "7")).getBoolean("success"))
        assertFalse(data("isFaceEnrolled", opts("userId" to "7")).getBoolean("isEnrolled"))
        assertTrue(data("deleteAllFaceData").getBoolean("success"))
        assertFalse(data("isFaceEnrolled", opts("userId" to "8")).getBoolean("isEnrolled"))
    }
}
