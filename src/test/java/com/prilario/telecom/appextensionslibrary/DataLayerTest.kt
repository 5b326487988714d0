/*
 * Checks the plugin library's storage and upload path directly, without the bridge. Settings go
 * through HttpWorker, language through PluginLocale, and HttpWorker jobs send events, locations
 * and floor changes to a MockWebServer. Data the server refuses or cannot receive stays in the
 * Room tables read through AppRepository. SyncWorker later resends it and deletes only the rows
 * the server accepts. Each test starts with a new database, a test WorkManager and a loopback
 * server, which tearDown shuts down.
 */
package com.prilario.telecom.appextensionslibrary

import android.content.Context
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import com.prilario.telecom.appextensionslibrary.database.AppDatabase
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.database.entities.LocationEntity
import com.prilario.telecom.appextensionslibrary.utils.PluginLocale
import com.prilario.telecom.appextensionslibrary.worker.HttpWorker
import com.prilario.telecom.appextensionslibrary.worker.SyncWorker
import com.security.mobile.waitUntil
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * A getter, so each use builds a repository over whatever database instance is current.
     */
    private val repo get() = AppRepository(ctx)
    private val server = MockWebServer()

    @Before fun setUp() {
        freshDatabase()
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx)
        // Port 0 lets the system choose a free port. Tests read the real address back through
        // url().
        server.start(InetAddress.getByName("127.0.0.1"), 0)
    }

    @After fun tearDown() = server.shutdown()

    private fun url() = server.url("/").toString().trimEnd('/')

    @Test fun settingIsStoredReadBackAndReplaced() = runBlocking {
        // The second save replaces the first, and a key that was never saved reads back as null.
        HttpWorker.saveSetting(ctx, "api_url", "http://127.0.0.1:1")
        HttpWorker.saveSetting(ctx, "api_url", url())
        assertEquals(url(), HttpWorker.getSetting(ctx, "api_url"))
        assertNull(HttpWorker.getSetting(ctx, "user_id"))
    }

    @Test fun languageIsStoredAndWrapsTheContext() {
        // With nothing stored, the language is "ru".
        assertEquals("ru", PluginLocale.get(ctx))
        PluginLocale.set(ctx, "kk")
        assertEquals("kk", PluginLocale.get(ctx))
        // wrap returns a context whose configuration uses the stored language as its first locale.
        assertEquals("kk", PluginLocale.wrap(ctx).resources.configuration.locales[0].language)
    }

    @Test fun eventReachesTheServerWithItsKey() = runBlocking {
        settings(url())
        server.enqueue(MockResponse().setResponseCode(201))
        HttpWorker.enqueueWork(ctx, "event", eventData())
        val request = server.takeRequest(10, TimeUnit.SECONDS)!!
        assertEquals("/ui-events", request.path)
        // The auth_token setting is sent as the x-api-key header.
        assertEquals("key-1", request.getHeader("x-api-key"))
        val sent = JSONArray(request.body.readUtf8())
        assertEquals(1, sent.length())
        val e = sent.getJSONObject(0)
        // The event is sent as a one-element JSON array. targetId, eventType and userId arrive as
        // ints, and localDate is passed on unchanged.
        assertEquals(listOf(5, 2, 7), listOf(e.getInt("targetId"), e.getInt("eventType"), e.getInt("userId")))
        assertEquals(51.1, e.getDouble("latitude"), 0.0)
        assertEquals("2026-01-02T10:00:00Z", e.getString("localDate"))
    }

    @Test fun anEventOrLocationTheServerRefusesIsKept() = runBlocking {
        settings(url())
        // One 500 response for each of the two jobs. Each refused item is then kept in its own
        // table.
        repeat(2) { server.enqueue(MockResponse().setResponseCode(500)) }
        HttpWorker.enqueueWork(ctx, "event", eventData())
        HttpWorker.enqueueWork(ctx, "location", eventData())
        waitUntil { repo.getAllEvents().size == 1 && repo.getAllLocations().size == 1 }
    }

    @Test fun unsentEventIsKeptAndSyncSendsOnlyWhatTheServerTakes() = runBlocking {
        val downUrl = url()
        // The URL now points at a closed port, so the send fails and the event is stored instead.
        server.shutdown()
        settings(downUrl)
        HttpWorker.enqueueWork(ctx, "event", eventData())
        waitUntil { repo.getAllEvents().size == 1 }
        // a floor change keeps its Long timestamp through enqueueWork
        HttpWorker.enqueueWork(ctx, "floor_change", mapOf("fromFloor" to 1, "toFloor" to 2, "timestamp" to 1_700_000_000_123L))
        waitUntil { repo.getAllFloorChangeEvents().size == 1 }
        assertEquals(1_700_000_000_123L, repo.getAllFloorChangeEvents()[0].timestamp)
        // The location is saved directly, so sync finds a row in each of the three tables.
        repo.saveLocation(LocationEntity(userId = 7, latitude = 51.1, longitude = 71.4, localDate = "d", batteryPercentage = 80))

        val up = MockWebServer().apply { start(InetAddress.getByName("127.0.0.1"), 0) }
        try {
            settings(up.url("/").toString().trimEnd('/'))
            up.enqueue(MockResponse().setResponseCode(200))   // event
            up.enqueue(MockResponse().setResponseCode(500))   // location: not taken
            up.enqueue(MockResponse().setResponseCode(200))   // floor change
            // The test driver marks the periodic sync as having its constraints and period delay
            // met, so it runs now instead of waiting.
            SyncWorker.scheduleSyncWorker(ctx)
            val work = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("SyncWorker").get().single()
            WorkManagerTestInitHelper.getTestDriver(ctx)!!.apply { setAllConstraintsMet(work.id); setPeriodDelayMet(work.id) }
            val paths = List(3) { up.takeRequest(10, TimeUnit.SECONDS)!! }
            // Sync posts the three tables in this order. The responses queued above answer them
            // one for one, and the location's 500 is the second.
            assertEquals(listOf("/ui-events", "/coordinates/several", "/floor-changes"), paths.map { it.path })
            assertEquals("key-1", paths[0].getHeader("x-api-key"))
            assertEquals(5, JSONArray(paths[0].body.readUtf8()).getJSONObject(0).getInt("targetId"))
            // Only rows whose post got a success are deleted, so the refused location stays and
            // the other two tables end empty.
            waitUntil { repo.getAllFloorChangeEvents().isEmpty() }
            assertEquals(0, repo.getAllEvents().size)
            assertEquals(1, repo.getAllLocations().size)
        } finally {
            up.shutdown()
        }
    }

    private suspend fun settings(apiUrl: String) {
        HttpWorker.saveSetting(ctx, "api_url", apiUrl)
        HttpWorker.saveSetting(ctx, "auth_token", "key-1")
        HttpWorker.saveSetting(ctx, "user_id", "7")
    }

    private fun eventData() = mapOf(
        "targetId" to 5, "eventType" to 2, "userId" to 7,
        "latitude" to 51.1, "longitude" to 71.4, "localDate" to "2026-01-02T10:00:00Z"
    )

    companion object {
        /** AppDatabase keeps one instance for the process; each test gets its own database. */
        fun freshDatabase() {
            // Sets the static INSTANCE field to null, so the next AppDatabase access builds a new
            // database rather than reusing the one held for the process.
            AppDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        }
    }
}
