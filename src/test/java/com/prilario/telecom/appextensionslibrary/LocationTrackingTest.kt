package com.prilario.telecom.appextensionslibrary

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import androidx.work.Configuration
import androidx.work.WorkManager
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.testing.WorkManagerTestInitHelper
import com.prilario.telecom.appextensionslibrary.config.LocationConfigStore
import com.prilario.telecom.appextensionslibrary.config.LocationTrackingConfig
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.database.entities.FloorConfigEntity
import com.prilario.telecom.appextensionslibrary.service.GeoKalman
import com.prilario.telecom.appextensionslibrary.service.LocationForegroundService
import com.prilario.telecom.appextensionslibrary.utils.LocationHelper
import com.prilario.telecom.appextensionslibrary.worker.LocationServiceMonitorWorker
import com.security.mobile.waitFor
import java.net.InetAddress
import java.time.LocalTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowLocationManager
import org.robolectric.shadows.ShadowSensor

@RunWith(RobolectricTestRunner::class)
class LocationTrackingTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    private lateinit var lm: ShadowLocationManager
    private val servicePrefs get() = app.getSharedPreferences("service_prefs", Context.MODE_PRIVATE)
    private val serviceName = LocationForegroundService::class.java.name

    @Before fun setUp() {
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
            Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.FOREGROUND_SERVICE_LOCATION)
        repeat(9) { server.enqueue(MockResponse()) }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        runBlocking { AppRepository(app).saveSetting("api_url", server.url("/api").toString()) }
        lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After fun tearDown() = server.shutdown()

    private fun nextRequest(): RecordedRequest = waitFor { server.takeRequest(20, TimeUnit.MILLISECONDS) }

    private fun fix(lat: Double, lon: Double, acc: Float) = Location(LocationManager.GPS_PROVIDER).apply {
        latitude = lat; longitude = lon; accuracy = acc
        time = SystemClock.elapsedRealtime(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
    }

    private fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    private fun startedService(): Intent? = shadowOf(app).peekNextStartedService()

    @Test fun monitoringStartsTheServiceWhichPostsMarksItselfAndSendsAFix() {
        LocationServiceMonitorWorker.enableServiceMonitoring(app)
        val intent = waitFor { startedService() }
        assertEquals(serviceName, intent.component!!.className)
        val service = Robolectric.buildService(LocationForegroundService::class.java, intent).create().startCommand(0, 1).get()
        assertNotNull(shadowOf(service).lastForegroundNotification)
        assertTrue(servicePrefs.getBoolean("is_service_running", false))

        lm.simulateLocation(fix(43.2389, 76.8897, 5f))
        val request = nextRequest()
        assertEquals("/api/coordinates/several", request.path)
        assertTrue(request.body.readUtf8().contains("\"latitude\":43.2389"))
        assertTrue(servicePrefs.getLong("last_fix_ms", 0) > 0)
    }

    @Test fun aConfigAndScheduleBroadcastIsAppliedAndRequestedAgain() {
        Robolectric.buildService(LocationForegroundService::class.java).create()
        app.getSharedPreferences("appext_tracking", Context.MODE_PRIVATE).edit()
            .putString("config", """{"intervalMs":60000,"minAccuracyM":20}""")
            .putString("schedule", """{"enabled":true,"start":"08:30","end":"17:45"}""").apply()
        app.sendBroadcast(Intent(LocationForegroundService.ACTION_UPDATE_CONFIG))
        shadowOf(Looper.getMainLooper()).idle()

        val cfg = LocationConfigStore.load(app)
        assertEquals(60_000L, cfg.intervalMs)
        assertEquals(20f, cfg.minAccuracyM)
        assertTrue(cfg.scheduleEnabled)
        assertEquals(8 * 60 + 30, cfg.scheduleStartMinOfDay)
        assertEquals(17 * 60 + 45, cfg.scheduleEndMinOfDay)
        assertEquals(60_000L, lm.getLocationRequests(LocationManager.GPS_PROVIDER).single().intervalMillis)
    }

    @Test fun anInaccurateOrTooCloseFixIsNotSent() {
        // no platform filtering, so the service's own rules decide
        LocationConfigStore.save(app, LocationTrackingConfig(smallestDisplacementM = 0f, fastestIntervalMs = 0))
        Robolectric.buildService(LocationForegroundService::class.java).create()
        lm.simulateLocation(fix(43.0, 76.0, 5f))
        nextRequest()
        later(10)
        lm.simulateLocation(fix(43.002, 76.0, 80f)) // 220 m away but worse than minAccuracyM
        later(10)
        lm.simulateLocation(fix(43.00001, 76.0, 5f)) // 1 m away
        later(10)
        lm.simulateLocation(fix(43.002, 76.0, 5f))
        assertTrue(nextRequest().body.readUtf8().contains("\"latitude\":43.00"))
        Thread.sleep(300)
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS))
    }

    @Test fun theFilterKeepsSmoothingASteadyStreamOfFixes() {
        val kalman = GeoKalman()
        // a fix a second, 10 m north then 10 m south of one point
        val last = List(100) { kalman.update(43.0 + if (it % 2 == 0) 0.00009 else -0.00009, 76.0, 10f, it * 1000L) }.last()
        assertEquals(43.0, last.first, 0.00005) // within about 5 m
    }

    @Test fun theRunningServiceTracksFloorsAndSendsAFloorChange() {
        val sensors = shadowOf(app.getSystemService(SensorManager::class.java))
        val barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE).also { sensors.addSensor(it) }
        runBlocking { AppRepository(app).saveFloorConfig(FloorConfigEntity(baseFloor = 0, floorHeight = 3.0, updatedAt = 0, stabilityInterval = 0)) }
        Robolectric.buildService(LocationForegroundService::class.java).create()
        fun pressure(hPa: Float) = sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(barometer, floatArrayOf(hPa)).build())
        waitFor { sensors.listeners.firstOrNull() }
        pressure(1013.25f)
        val request = waitFor { pressure(1012.25f); server.takeRequest(20, TimeUnit.MILLISECONDS) } // about 8 m up
        assertEquals("/api/floor-changes", request.path)
        assertTrue(request.body.readUtf8().contains("\"toFloor\":2"))
    }

    @Test fun theMonitorStopsOutsideTheWindowRestartsInsideAndRefreshesWhenStale() {
        val now = LocalTime.now().let { it.hour * 60 + it.minute }
        LocationConfigStore.save(app, LocationTrackingConfig(scheduleEnabled = true,
            scheduleStartMinOfDay = (now + 60) % 1440, scheduleEndMinOfDay = (now + 120) % 1440))
        servicePrefs.edit().putBoolean("is_service_running", true).apply()
        runBlocking { TestListenableWorkerBuilder<LocationServiceMonitorWorker>(app).build().doWork() }
        assertEquals(serviceName, shadowOf(app).nextStoppedService.component!!.className)

        LocationConfigStore.save(app, LocationTrackingConfig())
        servicePrefs.edit().putBoolean("is_service_running", false).apply()
        runBlocking { TestListenableWorkerBuilder<LocationServiceMonitorWorker>(app).build().doWork() }
        assertEquals(serviceName, waitFor { startedService() }.component!!.className)

        servicePrefs.edit().putBoolean("is_service_running", true)
            .putLong("last_fix_ms", System.currentTimeMillis() - 11 * 60_000).apply()
        runBlocking { TestListenableWorkerBuilder<LocationServiceMonitorWorker>(app).build().doWork() }
        assertEquals(LocationForegroundService.ACTION_REFRESH, shadowOf(app).broadcastIntents.last().action)
    }

    @Test fun bootRestartsTrackingOnlyWithLocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(WorkManager.getInstance(app).getWorkInfosByTag("LocationServiceCheck").get().isEmpty())

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
        assertEquals(serviceName, waitFor { startedService() }.component!!.className)
    }

    @Test fun locationHelperGivesTheDistanceToAPointFromTheCurrentFix() {
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(43.0, 76.0, 5f))
        val distance = CoroutineScope(Dispatchers.Unconfined).async {
            LocationHelper(app).calculateDistanceToPoint(43.01, 76.0)
        }
        assertEquals(1111f, waitFor { if (distance.isCompleted) runBlocking { distance.await() } else null }, 5f)
    }
}
