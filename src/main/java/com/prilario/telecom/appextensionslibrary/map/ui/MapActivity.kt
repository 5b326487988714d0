package com.prilario.telecom.appextensionslibrary.map.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.sqlite.SQLiteDatabase
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.preference.PreferenceManager
import com.prilario.telecom.appextensionslibrary.R
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.databinding.AppextensionslibraryActivityMapBinding
import com.prilario.telecom.appextensionslibrary.map.geojson.GeoDataset
import com.prilario.telecom.appextensionslibrary.map.geojson.GeoJsonCore
import com.prilario.telecom.appextensionslibrary.map.geojson.GeoJsonMapLibreRenderer
import com.prilario.telecom.appextensionslibrary.map.geojson.GeoJsonOsmdroidRenderer
import com.prilario.telecom.appextensionslibrary.map.listener.TaskEventListener
import com.prilario.telecom.appextensionslibrary.map.model.DownloadStatus
import com.prilario.telecom.appextensionslibrary.map.model.Task
import com.prilario.telecom.appextensionslibrary.map.model.TaskGeoPoint
import com.prilario.telecom.appextensionslibrary.map.model.TaskList
import com.prilario.telecom.appextensionslibrary.map.model.VisitStatus
import com.prilario.telecom.appextensionslibrary.map.service.DownloadForegroundService
import com.prilario.telecom.appextensionslibrary.utils.PluginLocale
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.maplibre.android.MapLibre
import org.maplibre.android.annotations.MarkerOptions
import org.maplibre.android.annotations.PolygonOptions
import org.maplibre.android.camera.CameraUpdateFactory
import org.maplibre.android.geometry.LatLng
import org.maplibre.android.maps.MapLibreMap
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.modules.OfflineTileProvider
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.osmdroid.views.overlay.Polygon

/**
 * The task map. Tasks come in the extra "taskList" (ArrayList<Task>) and GeoJSON overlays in
 * "geojsonPaths". The online map is osmdroid ("openstreetmap"); a downloaded country ("kz") is shown
 * offline with MapLibre. An event that leaves the map (go to task, Yandex, 2GIS) ends the screen with
 * RESULT_OK and the extras taskId, latitude, longitude and eventType; back ends it canceled.
 */
class MapActivity : AppCompatActivity(), TaskEventListener, BottomSheetOfflineMapsFragment.OfflineMapActions {

    val TILE_SERVER_PORT = 8089

    lateinit var mapLibreMap: MapLibreMap
    lateinit var mapViewOsmdroid: MapView
    var geoJsonDataset: GeoDataset? = null
    var bottomSheet: BottomSheetOfflineMapsFragment? = null
    var downloadService: DownloadForegroundService? = null
    var tileServer: TileServer? = null

    private lateinit var binding: AppextensionslibraryActivityMapBinding
    private val prefs by lazy { PreferenceManager.getDefaultSharedPreferences(this) }
    private var tasks: List<Task> = emptyList()
    private var currentMapId = MAP_OPENSTREETMAP
    private var downloadCanceled = false

    /** Tasks that share one marker position (their coordinates as given). */
    private class PointGroup(val latitude: String, val longitude: String, val tasks: List<Task>)

    private class AreaShape(val task: Task, val points: List<GeoPoint>, val anchor: TaskGeoPoint, val status: VisitStatus)

    private val offlineMarkers = HashMap<org.maplibre.android.annotations.Marker, PointGroup>()
    private val offlineAreas = HashMap<org.maplibre.android.annotations.Polygon, AreaShape>()

    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val fileName = intent.getStringExtra(DownloadForegroundService.EXTRA_FILE) ?: "$MAP_KZ.mbtiles"
            val countryId = fileName.removeSuffix(".mbtiles")
            when (intent.action) {
                DownloadForegroundService.ACTION_PROGRESS -> bottomSheet?.setCountryStatus(
                    countryId, DownloadStatus.DOWNLOADING, intent.getIntExtra(DownloadForegroundService.EXTRA_PROGRESS, 0)
                )
                DownloadForegroundService.ACTION_COMPLETE -> {
                    bottomSheet?.setCountryStatus(countryId, DownloadStatus.DOWNLOADED)
                    toast(getString(R.string.toast_download_complete, fileName))
                }
                // The notification's Cancel sends ACTION_CANCEL before the cancelled call ends in
                // ACTION_ERROR; a cancel shows one "canceled" toast instead of the error.
                DownloadForegroundService.ACTION_CANCEL -> {
                    downloadCanceled = true
                    bottomSheet?.setCountryStatus(countryId, DownloadStatus.NOT_DOWNLOADED)
                }
                DownloadForegroundService.ACTION_ERROR -> {
                    bottomSheet?.setCountryStatus(countryId, DownloadStatus.NOT_DOWNLOADED)
                    toast(
                        if (downloadCanceled) getString(R.string.toast_download_canceled)
                        else getString(R.string.toast_error_generic, intent.getStringExtra(DownloadForegroundService.EXTRA_MESSAGE))
                    )
                    downloadCanceled = false
                }
            }
        }
    }

    // the plugin's language (setPluginLanguage) applies to the map screen
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(PluginLocale.wrap(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // osmdroid reads its settings (user agent, tile cache) and MapLibre must be set up before
        // their views are inflated.
        Configuration.getInstance().load(this, prefs)
        Configuration.getInstance().userAgentValue = packageName
        MapLibre.getInstance(this)

        binding = AppextensionslibraryActivityMapBinding.inflate(layoutInflater)
        setContentView(binding.root)
        mapViewOsmdroid = binding.mapViewOsmdroid
        binding.mapViewMapLibre.onCreate(savedInstanceState)

        @Suppress("DEPRECATION", "UNCHECKED_CAST")
        tasks = (intent.getSerializableExtra("taskList") as? ArrayList<Task>) ?: emptyList()
        val geojsonPaths = intent.getStringArrayListExtra("geojsonPaths")

        mapViewOsmdroid.setMultiTouchControls(true)
        mapViewOsmdroid.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        mapViewOsmdroid.addMapListener(MapScrollZoomListener())
        val first = pointGroups().firstOrNull()
        mapViewOsmdroid.controller.setZoom(if (first != null) 14.0 else 7.0)
        mapViewOsmdroid.controller.setCenter(
            first?.let { GeoPoint(it.latitude.toDouble(), it.longitude.toDouble()) } ?: GeoPoint(43.238949, 76.889709)
        )

        binding.backButton.setOnClickListener { finish() }
        binding.backText.setOnClickListener { finish() }
        binding.layerButton.setOnClickListener { showLayersSheet() }
        binding.zoomInButton.setOnClickListener { zoom(true) }
        binding.zoomOutButton.setOnClickListener { zoom(false) }

        LocalBroadcastManager.getInstance(this).registerReceiver(downloadReceiver, IntentFilter().apply {
            addAction(DownloadForegroundService.ACTION_PROGRESS)
            addAction(DownloadForegroundService.ACTION_COMPLETE)
            addAction(DownloadForegroundService.ACTION_ERROR)
            addAction(DownloadForegroundService.ACTION_CANCEL)
        })

        // GeoJSON first, so the task markers are drawn above it; the offline map is set up once
        // the dataset is known.
        lifecycleScope.launch {
            if (!geojsonPaths.isNullOrEmpty()) {
                geoJsonDataset = withContext(Dispatchers.IO) { GeoJsonCore.loadFromFiles(geojsonPaths) }
                geoJsonDataset?.let { GeoJsonOsmdroidRenderer.render(mapViewOsmdroid, it) }
            }
            setupMarkersOsmdroid()
            binding.mapViewMapLibre.getMapAsync { map ->
                mapLibreMap = map
                map.setOnMarkerClickListener { marker ->
                    val group = offlineMarkers[marker]
                    group?.let { openPoint(it) }
                    group != null
                }
                map.setOnPolygonClickListener { polygon ->
                    offlineAreas[polygon]?.let { openTask(it.task, it.anchor.latitude, it.anchor.longitude) }
                }
                val savedMapId = prefs.getString(PREF_MAP_ID, MAP_OPENSTREETMAP) ?: MAP_OPENSTREETMAP
                if (savedMapId != MAP_OPENSTREETMAP) lifecycleScope.launch {
                    SavedMapCheck(this@MapActivity, savedMapId).run()
                    if (isValidOfflineMapFileAsync(savedMapId)) switchToLayer(savedMapId)
                }
            }
        }
    }

    override fun onStart() {
        super.onStart()
        binding.mapViewMapLibre.onStart()
    }

    override fun onResume() {
        super.onResume()
        mapViewOsmdroid.onResume()
        binding.mapViewMapLibre.onResume()
    }

    override fun onPause() {
        mapViewOsmdroid.onPause()
        binding.mapViewMapLibre.onPause()
        super.onPause()
    }

    override fun onStop() {
        binding.mapViewMapLibre.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        binding.mapViewMapLibre.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        binding.mapViewMapLibre.onLowMemory()
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadReceiver)
        tileServer?.stopServer()
        binding.mapViewMapLibre.onDestroy()
        super.onDestroy()
    }

    /** Task markers grouped by position, in task order; markers without numeric coordinates are skipped. */
    private fun pointGroups(): List<PointGroup> {
        val byPoint = LinkedHashMap<Pair<String, String>, MutableList<Task>>()
        for (task in tasks) {
            for (m in task.markers) {
                if (m.latitude.toDoubleOrNull() == null || m.longitude.toDoubleOrNull() == null) continue
                val list = byPoint.getOrPut(m.latitude to m.longitude) { mutableListOf() }
                if (task !in list) list.add(task)
            }
        }
        return byPoint.map { (p, list) -> PointGroup(p.first, p.second, list) }
    }

    /** Each area's numeric points; its first one is where the task sheet opens. Empty areas are skipped. */
    private fun areaShapes(): List<AreaShape> = tasks.flatMap { task ->
        task.areas.mapNotNull { area ->
            val valid = area.points.filter { it.latitude.toDoubleOrNull() != null && it.longitude.toDoubleOrNull() != null }
            if (valid.isEmpty()) null
            else AreaShape(task, valid.map { GeoPoint(it.latitude.toDouble(), it.longitude.toDouble()) }, valid.first(), area.status)
        }
    }

    private fun areaColor(status: VisitStatus): Int = ContextCompat.getColor(
        this,
        if (status == VisitStatus.VISITED) R.color.appextensionslibrary_colorSuccess else R.color.appextensionslibrary_colorPrimary
    )

    private fun setupMarkersOsmdroid() {
        for (area in areaShapes()) {
            val color = areaColor(area.status)
            mapViewOsmdroid.overlays.add(Polygon(mapViewOsmdroid).apply {
                points = area.points
                fillPaint.color = ColorUtils.setAlphaComponent(color, 0x40)
                outlinePaint.color = color
                outlinePaint.strokeWidth = 3f
                title = area.task.address
                setOnClickListener { _, _, _ -> openTask(area.task, area.anchor.latitude, area.anchor.longitude); true }
            })
        }
        for (group in pointGroups()) {
            mapViewOsmdroid.overlays.add(Marker(mapViewOsmdroid).apply {
                position = GeoPoint(group.latitude.toDouble(), group.longitude.toDouble())
                title = group.tasks.first().address
                icon = ContextCompat.getDrawable(
                    this@MapActivity,
                    if (group.tasks.size > 1) R.drawable.appextensionslibrary_ic_outline_marker
                    else R.drawable.appextensionslibrary_ic_solid_marker
                )
                setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
                setOnMarkerClickListener { _, _ -> openPoint(group); true }
            })
        }
        mapViewOsmdroid.invalidate()
    }

    /** The tasks' areas and markers on the offline map; SelectOfflineMapAction clears the map before. */
    fun setupMarkersOfflineMapLibre() {
        offlineMarkers.clear()
        offlineAreas.clear()
        for (area in areaShapes()) {
            val color = areaColor(area.status)
            val polygon = mapLibreMap.addPolygon(
                PolygonOptions()
                    .addAll(area.points.map { LatLng(it.latitude, it.longitude) })
                    .fillColor(ColorUtils.setAlphaComponent(color, 0x40))
                    .strokeColor(color)
            )
            offlineAreas[polygon] = area
        }
        for (group in pointGroups()) {
            val marker = mapLibreMap.addMarker(
                MarkerOptions()
                    .position(LatLng(group.latitude.toDouble(), group.longitude.toDouble()))
                    .title(group.tasks.first().address)
            )
            offlineMarkers[marker] = group
        }
    }

    /** One task at a point opens its sheet; several open the grouped sheet. */
    private fun openPoint(group: PointGroup) {
        if (group.tasks.size == 1) {
            openTask(group.tasks.first(), group.latitude, group.longitude)
        } else {
            val taskList = TaskList(group.tasks.size, group.tasks.first().address, group.latitude, group.longitude, group.tasks)
            GroupedTaskBottomSheetFragment.newInstance(taskList).show(supportFragmentManager, TAG_GROUPED_SHEET)
        }
    }

    private fun openTask(task: Task, latitude: String, longitude: String) {
        TaskBottomSheetFragment.newInstance(task, latitude, longitude).show(supportFragmentManager, TAG_TASK_SHEET)
    }

    override fun onTaskEvent(taskId: Int, latitude: String, longitude: String, eventType: String) {
        when (eventType) {
            TaskBottomSheetFragment.EVENT_GO_TO_TASK,
            TaskBottomSheetFragment.EVENT_OPEN_YANDEX,
            TaskBottomSheetFragment.EVENT_OPEN_2GIS -> {
                setResult(RESULT_OK, Intent().apply {
                    putExtra("taskId", taskId)
                    putExtra("latitude", latitude)
                    putExtra("longitude", longitude)
                    putExtra("eventType", eventType)
                })
                finish()
            }
            TaskBottomSheetFragment.EVENT_SELECT_MARKER,
            TaskBottomSheetFragment.EVENT_SELECT_AREA -> centerOn(latitude, longitude)
        }
    }

    private fun centerOn(latitude: String, longitude: String) {
        val lat = latitude.toDoubleOrNull() ?: return
        val lng = longitude.toDoubleOrNull() ?: return
        if (currentMapId == MAP_OPENSTREETMAP) {
            mapViewOsmdroid.controller.animateTo(GeoPoint(lat, lng))
        } else if (::mapLibreMap.isInitialized) {
            mapLibreMap.easeCamera(CameraUpdateFactory.newLatLng(LatLng(lat, lng)))
        }
    }

    private fun zoom(zoomIn: Boolean) {
        if (currentMapId == MAP_OPENSTREETMAP) {
            if (zoomIn) mapViewOsmdroid.controller.zoomIn() else mapViewOsmdroid.controller.zoomOut()
        } else if (::mapLibreMap.isInitialized) {
            mapLibreMap.animateCamera(if (zoomIn) CameraUpdateFactory.zoomIn() else CameraUpdateFactory.zoomOut())
        }
    }

    /** Shows the online (osmdroid) or the offline (MapLibre) map. */
    fun switchToLayer(mapId: String) {
        currentMapId = mapId
        val offline = mapId != MAP_OPENSTREETMAP
        binding.mapViewOsmdroid.isVisible = !offline
        binding.mapViewMapLibre.isVisible = offline
        bottomSheet?.setSelectedMap(mapId)
    }

    private fun showLayersSheet() {
        val sheet = BottomSheetOfflineMapsFragment.newInstance()
        bottomSheet = sheet
        sheet.setSelectedMap(currentMapId)
        sheet.show(supportFragmentManager, TAG_LAYERS_SHEET)
        // A running download is known from the state DownloadForegroundService keeps in prefs.
        lifecycleScope.launch {
            val downloading = prefs.getBoolean("isDownloading", false) &&
                prefs.getString("currentFile", null) == "$MAP_KZ.mbtiles"
            when {
                downloading -> sheet.setCountryStatus(MAP_KZ, DownloadStatus.DOWNLOADING, prefs.getInt("progress", 0))
                isValidOfflineMapFileAsync(MAP_KZ) -> sheet.setCountryStatus(MAP_KZ, DownloadStatus.DOWNLOADED)
                else -> sheet.setCountryStatus(MAP_KZ, DownloadStatus.NOT_DOWNLOADED)
            }
        }
    }

    /** The file filesDir/<mapId>.mbtiles exists and is an MBTiles database (has a tiles table). */
    suspend fun isValidOfflineMapFileAsync(mapId: String): Boolean = withContext(Dispatchers.IO) {
        val file = File(filesDir, "$mapId.mbtiles")
        file.isFile && file.length() > 0 && runCatching {
            SQLiteDatabase.openDatabase(file.absolutePath, null, SQLiteDatabase.OPEN_READONLY).use { db ->
                db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", arrayOf("table", "tiles"))
                    .use { c -> c.moveToFirst() && c.getInt(0) > 0 }
            }
        }.getOrDefault(false)
    }

    suspend fun showMbTilesMap(file: File, onStyleLoaded: () -> Unit) = withContext(Dispatchers.IO) {
        loadMbTilesMap(file, onStyleLoaded)
    }

    /** The roads overlay: served to MapLibre by the local TileServer and drawn on osmdroid from the file. */
    suspend fun addRoadsOverlay(file: File) {
        withContext(Dispatchers.IO) { StartTileServerAction(this@MapActivity, file).run() }
        MbTilesOverlaySetup(OfflineTileProvider(SimpleRegisterReceiver(this), arrayOf(file)), this).run()
    }

    suspend fun bindDownloadService(context: Context): DownloadForegroundService =
        suspendCancellableCoroutine { cont ->
            val connection = DownloadServiceConnection(cont)
            context.bindService(Intent(context, DownloadForegroundService::class.java), connection, Context.BIND_AUTO_CREATE)
            cont.invokeOnCancellation(UnbindServiceOnCancel(context, connection))
        }

    override fun onSelectOnlineMap(mapType: String) {
        if (mapType != MAP_OPENSTREETMAP) {
            toast(getString(R.string.error_map_not_supported, mapType))
            return
        }
        prefs.edit().putString(PREF_MAP_ID, mapType).apply()
        switchToLayer(mapType)
    }

    override fun onSelectOffline(countryId: String) {
        lifecycleScope.launch {
            if (!::mapLibreMap.isInitialized) return@launch
            if (!isValidOfflineMapFileAsync(countryId)) {
                toast(getString(R.string.toast_file_invalid, "$countryId.mbtiles"))
                return@launch
            }
            prefs.edit().putString(PREF_MAP_ID, countryId).apply()
            showMbTilesMap(File(filesDir, "$countryId.mbtiles"), SelectOfflineMapAction(this@MapActivity, countryId))
        }
    }

    /** The map comes from {api_url}/maps/<countryId>.mbtiles into filesDir/<countryId>.mbtiles. */
    override fun onDownloadClicked(countryId: String) {
        lifecycleScope.launch {
            val apiUrl = AppRepository(applicationContext).getSetting("api_url")?.value
            if (apiUrl.isNullOrBlank()) {
                ShowApiUrlNotSetAction(this@MapActivity).run()
                return@launch
            }
            downloadCanceled = false
            DownloadMapAction(this@MapActivity, countryId, "$apiUrl/maps/$countryId.mbtiles", File(filesDir, "$countryId.mbtiles")).run()
        }
    }

    override fun onDeleteClicked(countryId: String) {
        lifecycleScope.launch {
            val deleted = withContext(Dispatchers.IO) { File(filesDir, "$countryId.mbtiles").delete() }
            if (deleted) DeleteOfflineMapAction(this@MapActivity, countryId).run()
            else toast(getString(R.string.toast_error_generic, "$countryId.mbtiles"))
        }
    }

    override fun onCancelDownloadClicked(countryId: String) {
        downloadCanceled = true
        downloadService?.cancelDownload()
    }

    private fun toast(text: String) = Toast.makeText(this, text, Toast.LENGTH_SHORT).show()

    companion object {
        const val MAP_OPENSTREETMAP = "openstreetmap"
        const val MAP_KZ = "kz"
        const val PREF_MAP_ID = "pref_map_id"
        private const val TAG_TASK_SHEET = "task_sheet"
        private const val TAG_GROUPED_SHEET = "grouped_task_sheet"
        private const val TAG_LAYERS_SHEET = "offline_maps_sheet"
    }
}
