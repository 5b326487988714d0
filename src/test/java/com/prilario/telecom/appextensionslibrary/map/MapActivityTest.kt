/*
 * Drives the map screen under Robolectric through its osmdroid task markers, its offline MapLibre
 * map, the local tile server and the sheet that downloads offline maps. Every test that builds the
 * activity goes through launch, which writes a one-line GeoJSON file into the cache folder and
 * passes it as an intent extra together with the three fixed tasks, so each of these tests sees
 * the same two marker positions and one task area. The mbtiles helper builds a minimal SQLite tile
 * database that the activity's offline mode, the stand-alone TileServer and the mock download
 * server all use. Work posted to the main thread is run by idling the main looper, and background
 * work is awaited by polling through waitFor.
 */
package com.prilario.telecom.appextensionslibrary.map

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.RecyclerView
import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.map.geojson.GeoJsonOsmdroidRenderer
import com.prilario.telecom.appextensionslibrary.map.model.Task
import com.prilario.telecom.appextensionslibrary.map.model.TaskArea
import com.prilario.telecom.appextensionslibrary.map.model.TaskGeoPoint
import com.prilario.telecom.appextensionslibrary.map.service.DownloadForegroundService
import com.prilario.telecom.appextensionslibrary.map.ui.BottomSheetOfflineMapsFragment
import com.prilario.telecom.appextensionslibrary.map.ui.GroupedTaskBottomSheetFragment
import com.prilario.telecom.appextensionslibrary.map.ui.MapActivity
import com.prilario.telecom.appextensionslibrary.map.ui.TaskBottomSheetFragment
import com.prilario.telecom.appextensionslibrary.map.ui.TileServer
import com.security.mobile.waitUntil
import java.io.File
import java.io.Serializable
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.ServerSocket
import java.net.URL
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon
import org.osmdroid.views.overlay.Polyline
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MapActivityTest {
    /**
     * The Robolectric application; its cacheDir and filesDir are where the tests write the GeoJSON
     * and mbtiles files and where the downloaded map file is checked.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The one tile blob that mbtiles stores; the tile-server checks expect these exact bytes back
     * for the stored tile.
     */
    private val tile = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)

    /**
     * Builds a task with one point given as strings. Only the id, the point and the areas vary,
     * and the address and site texts carry the id.
     */
    private fun task(id: Int, lat: String, lng: String, areas: List<TaskArea> = emptyList()) =
        Task(id, "Address $id", "Customer", "", "Work", "New", "new", "Site $id", listOf(TaskGeoPoint(lat, lng)), areas)

    /**
     * Tasks 1 and 2 have identical coordinate strings, which is what the tests need to get one
     * shared marker for them. Task 3's three-point area is the only source of the single Polygon
     * overlay and the single MapLibre polygon that the tests count.
     */
    private val tasks = arrayListOf(
        task(1, "43.200000", "76.900000"),
        task(2, "43.200000", "76.900000"),
        task(3, "43.300000", "77.000000", listOf(TaskArea("Zone", points = listOf(
            TaskGeoPoint("43.31", "77.01"), TaskGeoPoint("43.32", "77.01"), TaskGeoPoint("43.32", "77.02")))))
    )

    /** openMap's intent: the tasks and one GeoJSON file with a line. */
    private fun launch(): MapActivity {
        // One LineString feature whose _layer property is Relsy; the offline test looks for a
        // style layer named geo_line_layer_Relsy, so the property and that name have to change
        // together. The coordinates are longitude first, as GeoJSON orders them.
        val geojson = File(app.cacheDir, "roads.geojson").apply {
            writeText("""{"type":"Feature","properties":{"_layer":"Relsy"},"geometry":{"type":"LineString","coordinates":[[76.9,43.2],[77.0,43.3]]}}""")
        }
        // The task list goes in as a Serializable ArrayList under taskList and the file path as a
        // string list under geojsonPaths.
        val intent = Intent(app, MapActivity::class.java)
            .putExtra("taskList", tasks as Serializable)
            .putStringArrayListExtra("geojsonPaths", arrayListOf(geojson.path))
        // setup() takes the activity through create, start and resume. Overlays can still appear
        // after that, which is why callers wait for them.
        return Robolectric.buildActivity(MapActivity::class.java, intent).setup().get()
    }

    /**
     * Polls cond through waitUntil with 15_000 passed as the limit; the label names the state
     * being waited for.
     */
    private fun waitFor(what: String, cond: () -> Boolean) = waitUntil(what, 15_000, cond)

    /**
     * Marker offers no public way to fire its click listener, so the private
     * mOnMarkerClickListener field is read by reflection and called as a tap would call it. Idling
     * the main looper afterwards lets posted work run, such as showing a bottom sheet, before the
     * caller looks for the fragment.
     */
    private fun tap(marker: Marker, activity: MapActivity) {
        val f = Marker::class.java.getDeclaredField("mOnMarkerClickListener").apply { isAccessible = true }
        (f.get(marker) as Marker.OnMarkerClickListener).onMarkerClick(marker, activity.mapViewOsmdroid)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun clickCustomButton(root: View, id: Int) =
        root.findViewById<View>(id).findViewById<View>(R.id.button_wrapper).performClick()

    /**
     * Deletes any earlier file first so that openOrCreateDatabase starts empty and CREATE TABLE
     * cannot fail on a table that already exists. The metadata table is left empty.
     */
    private fun mbtiles(file: File): File {
        file.delete()
        SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
            db.execSQL("CREATE TABLE metadata (name TEXT, value TEXT)")
            db.execSQL("CREATE TABLE tiles (zoom_level INTEGER, tile_column INTEGER, tile_row INTEGER, tile_data BLOB)")
            // The single row sits at zoom 1, column 1, row 1 in TMS numbering. At zoom 1, XYZ y =
            // 0 maps to TMS row 2^1 - 1 - 0 = 1, so the server test asks for /tiles/1/1/0.png.
            db.insert("tiles", null, ContentValues().apply {
                put("zoom_level", 1); put("tile_column", 1); put("tile_row", 1); put("tile_data", tile)
            })
        }
        return file
    }

    /**
     * Checks the osmdroid path. There is one marker per distinct point, one polygon per task area
     * and one polyline per GeoJSON line. A shared marker opens a sheet that lists its tasks, and a
     * single task's sheet finishes the activity with that task as its result.
     */
    @Test fun tasksShowAsMarkersAndAreas_aTaskSheetReturnsTheChosenTask() {
        val activity = launch()
        // Markers can arrive after setup returns, so the test polls until at least one Marker
        // overlay exists before it reads the overlays.
        waitFor("task markers") { activity.mapViewOsmdroid.overlays.any { it is Marker } }
        val overlays = activity.mapViewOsmdroid.overlays
        val markers = overlays.filterIsInstance<Marker>()
        // tasks 1 and 2 share a point: one marker for them, one for task 3
        assertEquals(listOf(43.2 to 76.9, 43.3 to 77.0), markers.map { it.position.latitude to it.position.longitude })
        // The one Polygon is task 3's area, and the one Polyline is the line from the GeoJSON
        // file.
        assertEquals(1, overlays.filterIsInstance<Polygon>().size)
        assertEquals(1, overlays.filterIsInstance<Polyline>().size)
        assertEquals(1, activity.geoJsonDataset!!.lines.size)
        // a second render replaces the GeoJSON overlays of the first; the task markers stay
        GeoJsonOsmdroidRenderer.render(activity.mapViewOsmdroid, activity.geoJsonDataset!!)
        assertEquals(1, activity.mapViewOsmdroid.overlays.filterIsInstance<Polyline>().size)
        // The marker list read after the second render must equal the list read before it, in the
        // same order.
        assertEquals(markers, activity.mapViewOsmdroid.overlays.filterIsInstance<Marker>())

        // markers[0] is the point shared by tasks 1 and 2, so the grouped sheet opens, with two
        // rows in its list.
        tap(markers[0], activity)
        val grouped = activity.supportFragmentManager.fragments.filterIsInstance<GroupedTaskBottomSheetFragment>().single()
        assertEquals(2, grouped.requireView().findViewById<RecyclerView>(R.id.recycler_view_tasks).adapter!!.itemCount)
        // Dismissing the grouped sheet only closes it; the activity has to keep running.
        grouped.dismiss()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(activity.isFinishing)

        // markers[1] belongs to task 3 alone, so the single-task sheet opens and its task_id text
        // shows the number 3.
        tap(markers[1], activity)
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<TaskBottomSheetFragment>().single()
        assertEquals("Задача № 3", sheet.requireView().findViewById<TextView>(R.id.task_id).text.toString())
        clickCustomButton(sheet.requireView(), R.id.go_to_application_button)
        shadowOf(Looper.getMainLooper()).idle()

        // The button ends the activity with RESULT_OK. The result carries the task id, the exact
        // latitude and longitude strings of the task's point and the event type go_to_task.
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        val data = shadowOf(activity).resultIntent
        assertEquals(3, data.getIntExtra("taskId", -1))
        assertEquals("43.300000", data.getStringExtra("latitude"))
        assertEquals("77.000000", data.getStringExtra("longitude"))
        assertEquals("go_to_task", data.getStringExtra("eventType"))
    }

    /**
     * With kz.mbtiles and kz_roads.mbtiles in filesDir and pref_map_id set to kz, the activity
     * shows MapLibre instead of osmdroid. The base source points at the kz file, while the roads
     * file is served over HTTP by the local tile server.
     */
    @Test fun savedOfflineMapLoadsInMapLibreWithTheRoadsFromTheTileServer() {
        mbtiles(File(app.filesDir, "kz.mbtiles"))
        mbtiles(File(app.filesDir, "kz_roads.mbtiles"))
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("pref_map_id", "kz").commit()
        val activity = launch()
        // The MapLibre view turning visible is the signal this test uses for the offline map being
        // ready.
        waitFor("offline map") { activity.findViewById<View>(R.id.mapViewMapLibre).visibility == View.VISIBLE }

        val map = activity.mapLibreMap
        val style = JSONObject(map.style!!.json)
        assertTrue(style.getJSONObject("sources").getJSONObject("openmaptiles").getString("url").endsWith("/kz.mbtiles"))
        // The roads source is a tile URL template on the loopback address at the activity's
        // TILE_SERVER_PORT.
        assertEquals("http://127.0.0.1:${activity.TILE_SERVER_PORT}/tiles/{z}/{x}/{y}.png",
            style.getJSONObject("sources").getJSONObject("kz_roads").getJSONArray("tiles").getString(0))
        // There are two markers and not three, because tasks 1 and 2 share a point.
        assertEquals(2, map.markers.size)
        assertEquals(1, map.polygons.size)
        assertTrue(map.style!!.getLayer("geo_line_layer_Relsy") != null)
        assertFalse(activity.findViewById<View>(R.id.mapViewOsmdroid).visibility == View.VISIBLE)

        // the tile server: XYZ y=0 at z=1 is TMS row 1
        fun get(path: String): Pair<Int, ByteArray> {
            // Tries up to 50 times and sleeps 100 ms after each refused connection, since the
            // server may not be listening yet. The body is read only on a 200. Other exceptions
            // propagate, and error is thrown once every attempt has been refused.
            repeat(50) {
                try {
                    val c = URL("http://127.0.0.1:${activity.TILE_SERVER_PORT}$path").openConnection() as HttpURLConnection
                    val code = c.responseCode
                    return code to (if (code == 200) c.inputStream.readBytes() else ByteArray(0))
                } catch (e: java.net.ConnectException) { Thread.sleep(100) }
            }
            error("tile server not reachable")
        }
        val (code, body) = get("/tiles/1/1/0.png")
        assertEquals(200, code)
        assertArrayEquals(tile, body)
        // Column 0 at zoom 1 is a well-formed request with no stored row and gets 204. A
        // non-numeric zoom or a path missing a coordinate gets 400, and a path outside /tiles gets
        // 404.
        assertEquals(204, get("/tiles/1/0/0.png").first)
        assertEquals(400, get("/tiles/a/1/0.png").first)
        assertEquals(400, get("/tiles/1/2").first)
        assertEquals(404, get("/styles/x.json").first)

        // a tap on an offline marker opens the grouped sheet of tasks 1 and 2
        map.performClick(map.markers.first { it.position.latitude == 43.2 })
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.supportFragmentManager.fragments.filterIsInstance<GroupedTaskBottomSheetFragment>().size)
        // Stops the server started by the activity once the test is done with it.
        activity.tileServer?.stopServer()
    }

    /**
     * A TileServer whose port is taken has its first start end in a failed loop. A second start,
     * after the port is released, must serve the stored tile.
     */
    @Test fun tileServerComesUpOnALaterStartAfterItsPortWasBusy() {
        // Port 0 lets the system pick a free port, and keeping this socket open holds that port
        // busy during the first start.
        val busy = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        val server = TileServer(busy.localPort, mbtiles(File(app.cacheDir, "roads.mbtiles")))
        server.start()
        // The log line from tag TileServer is the only sign that the failed start has ended, so
        // the second start cannot overlap it.
        waitFor("failed bind") { ShadowLog.getLogsForTag("TileServer").any { it.msg == "Server loop finished" } }
        busy.close()
        server.start()
        var code = 0
        waitFor("tile server") {
            // responseCode throws while nothing listens on the port, and runCatching turns that
            // into 0, so polling continues until any HTTP status comes back.
            code = runCatching { (URL("http://127.0.0.1:${busy.localPort}/tiles/1/1/0.png").openConnection() as HttpURLConnection).responseCode }.getOrDefault(0)
            code != 0
        }
        assertEquals(200, code)
        server.stopServer()
    }

    /**
     * Covers the offline-map sheet: with no api_url nothing is fetched, a cancelled download
     * leaves no file, a full download writes the served bytes, selecting the map shows MapLibre,
     * and deleting it returns to the online map.
     */
    @Test fun offlineMapDownloadsFromApiUrlIsCancelledSelectedAndDeleted() {
        com.prilario.telecom.appextensionslibrary.DataLayerTest.freshDatabase()
        val server = MockWebServer()
        val mbtilesBytes = mbtiles(File(app.cacheDir, "served.mbtiles")).readBytes()
        // The first queued response is 300_000 bytes trickled at 4096 bytes every 50 ms, roughly
        // 73 chunks or about 3.7 s, so the cancel click lands mid-download. The second response is
        // the real mbtiles file for the retry.
        server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(300_000))).throttleBody(4096, 50, TimeUnit.MILLISECONDS))
        server.enqueue(MockResponse().setBody(Buffer().write(mbtilesBytes)))
        server.start()
        // A service built by Robolectric is not reached by bindService on its own. The shadow
        // application maps the component to this instance's binder, so a bind to
        // DownloadForegroundService gets it.
        val service = Robolectric.setupService(DownloadForegroundService::class.java)
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, DownloadForegroundService::class.java), service.onBind(null))
        val progress = mutableListOf<Int>()
        var completed = false
        LocalBroadcastManager.getInstance(app).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) {
                // Each ACTION_PROGRESS value is recorded in order. Any other action that passes
                // the filter, which can only be ACTION_COMPLETE, sets completed.
                if (i.action == DownloadForegroundService.ACTION_PROGRESS) progress.add(i.getIntExtra("progress", -1))
                else completed = true
            }
        }, IntentFilter(DownloadForegroundService.ACTION_PROGRESS).apply { addAction(DownloadForegroundService.ACTION_COMPLETE) })

        val activity = launch()
        // layer_button opens the offline-maps sheet. Its kz action button is clicked again and
        // again below, and what a click does depends on the map's download state.
        activity.findViewById<View>(R.id.layer_button).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.fragments.filterIsInstance<BottomSheetOfflineMapsFragment>().single()
        val action = sheet.requireView().findViewById<View>(R.id.btn_action_kz)
        val subtitle = sheet.requireView().findViewById<TextView>(R.id.tv_subtitle_kz)
        val file = File(app.filesDir, "kz.mbtiles")

        // no api_url: nothing is fetched
        action.performClick()
        waitFor("toast") { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(app.getString(R.string.error_api_url_not_set), ShadowToast.getTextOfLatestToast())
        // requestCount staying 0 shows the click never reached the server.
        assertEquals(0, server.requestCount)

        // The base URL ends in /api, and the path asserted later shows the file is requested at
        // that base plus /maps/kz.mbtiles.
        runBlocking { AppRepository(app).saveSetting("api_url", server.url("/api").toString()) }
        // a slow download, cancelled from the sheet: no file is left
        action.performClick()
        // Waiting for the first progress value makes sure the download is running, so that the
        // next click cancels it instead of starting another.
        waitFor("progress") { progress.isNotEmpty() }
        action.performClick()
        waitFor("cancel") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.toast_download_canceled) }
        assertTrue(subtitle.text.contains(app.getString(R.string.download_state_not_downloaded)))
        assertFalse(file.exists())

        // Cleared so that last() below only reflects the second download.
        progress.clear()
        action.performClick()
        waitFor("download") { completed && subtitle.text.contains(app.getString(R.string.download_state_downloaded)) }
        // takeRequest returns the earliest recorded request, which is the cancelled one; both
        // attempts use the same path.
        assertEquals("/api/maps/kz.mbtiles", server.takeRequest().path)
        assertArrayEquals(mbtilesBytes, file.readBytes())
        assertEquals(100, progress.last())

        // selected, the offline map shows in MapLibre; deleting it goes back to the online map
        sheet.requireView().findViewById<View>(R.id.layout_kazakhstan).performClick()
        val mapLibreView = activity.findViewById<View>(R.id.mapViewMapLibre)
        waitFor("offline map") { mapLibreView.visibility == View.VISIBLE }
        assertEquals(2, activity.mapLibreMap.markers.size)
        // With the file present, the same action button deletes it. Deleting the selected map
        // hides MapLibre and stores openstreetmap as pref_map_id.
        action.performClick()
        waitFor("delete") { subtitle.text.contains(app.getString(R.string.download_state_not_downloaded)) }
        assertFalse(file.exists())
        assertEquals(View.GONE, mapLibreView.visibility)
        assertEquals("openstreetmap", PreferenceManager.getDefaultSharedPreferences(app).getString("pref_map_id", null))
        server.shutdown()
    }
}
