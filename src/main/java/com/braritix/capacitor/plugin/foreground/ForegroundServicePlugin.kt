/*
 * Bridges a Capacitor web layer to native Android features: location permissions and fixes, event
 * submission, task scheduling, a map screen, tracking settings and face enrollment or
 * verification. Each plugin method reads its arguments from the PluginCall and ends the call with
 * resolve or reject, either on the spot, from a coroutine or async callback, or later in an
 * activity callback named by string in startActivityForResult. load() has to run first, because it
 * creates the scheduler, the two permission launchers and the location and face helpers that later
 * methods use. The permission flow shares one pending call across requestPermissions and the two
 * launcher callbacks, which ask for foreground and then background location and clear that call
 * once it is resolved. Tracking settings are stored as JSON strings in a private SharedPreferences
 * file, and a broadcast follows each change.
 */
package com.braritix.capacitor.plugin.foreground

import android.Manifest
import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.util.Base64
import android.util.Log

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.prilario.telecom.appextensionslibrary.database.entities.Event
import com.prilario.telecom.appextensionslibrary.database.entities.TaskEntity
import com.prilario.telecom.appextensionslibrary.facenet.FaceNetMainActivity
import com.prilario.telecom.appextensionslibrary.facenet.RegisterActivity
import com.prilario.telecom.appextensionslibrary.map.ui.MapActivity
import com.prilario.telecom.appextensionslibrary.map.util.TaskScheduler
import com.prilario.telecom.appextensionslibrary.utils.FaceAuthBridge
import com.prilario.telecom.appextensionslibrary.utils.LocationHelper
import com.prilario.telecom.appextensionslibrary.utils.PluginLocale
import com.prilario.telecom.appextensionslibrary.worker.HttpWorker
import com.prilario.telecom.appextensionslibrary.worker.LocationServiceMonitorWorker
import com.prilario.telecom.appextensionslibrary.worker.SyncWorker
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.ActivityCallback
import com.getcapacitor.annotation.CapacitorPlugin
import com.getcapacitor.annotation.Permission
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import java.io.File
import java.io.FileOutputStream
import java.util.Locale

import kotlin.math.max

/**
 * Registers the plugin under the name the JS side calls it by; the "location" alias groups fine,
 * coarse and foreground-service-location permissions for Capacitor's own permission helpers.
 */
@CapacitorPlugin(
    name = "ForegroundServicePlugin", permissions = [Permission(
        alias = "location", strings = [
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            "android.permission.FOREGROUND_SERVICE_LOCATION"
        ]
    )]
)
/**
 * One instance holds the state its methods share; the pending permission call, the launchers and
 * the helpers are declared further down and set up in load().
 */
class ForegroundServicePlugin : Plugin() {

    companion object {
        const val TAG = "ForegroundServicePlugin"
    }

    /**
     * Created in load(); scheduleTasks calls through ?. so, while this is null, no task is
     * scheduled but the call still resolves.
     */
    var taskScheduler: TaskScheduler? = null

    /**
     * Sets up everything the plugin methods depend on, then handles the intent that launched the
     * activity.
     */
    override fun load() {
        super.load()
        taskScheduler = TaskScheduler(context)
        // AndroidX only accepts registerForActivityResult before the activity reaches STARTED, so
        // both launchers are created here and not inside requestPermissions; the result map goes
        // to handleLocationPermissionResult.
        permissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { permissions ->
            handleLocationPermissionResult(permissions)
        }
        // Single-permission launcher for background location; its Boolean result goes to
        // handleBackgroundPermissionResult.
        backgroundPermissionLauncher =  activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            handleBackgroundPermissionResult(isGranted)
        }
        locationHelper = LocationHelper(context)
        faceAuthBridge = FaceAuthBridge(context)
        // Covers a cold start from a notification tap, where the task id arrives on the launch
        // intent, not through handleOnNewIntent.
        handleIntent(activity.intent)
    }


    // Слушаем собственный intent при тапе по уведомлению
    override fun handleOnNewIntent(intent: Intent?) {
        super.handleOnNewIntent(intent)
        // A null intent is ignored; otherwise it goes through the same path as the launch intent.
        intent?.let { handleIntent(it) }
    }

    // Передаём в JS id задачи, по уведомлению которой нажали

    private fun handleIntent(intent: Intent) {
        // The -1 default marks an intent that did not come from a task notification, so such
        // intents produce no event.
        val taskId = intent.getIntExtra("clicked_task_id", -1)
        if (taskId != -1) {
            val data = JSObject().apply {
                put("taskId", taskId)
            }
            // A launch tap comes before the page listens: the event is kept until it does, and
            // the extra is taken off so the same intent is not handled twice.
            intent.removeExtra("clicked_task_id")
            notifyListeners("taskNotificationClick", data, true)
        }
    }

    /**
     * Both 'key' and 'value' must be given as strings; if either is missing the call is rejected
     * before anything is stored, and an exception from HttpWorker.saveSetting becomes a rejection.
     */
    @PluginMethod
    fun saveSetting(call: PluginCall) {
        CoroutineScope(Dispatchers.Main).launch {
            // The application context is handed on, not the activity context.
            val context = context.applicationContext
            val key = call.getString("key")
            val value = call.getString("value")
            if (key == null || value == null) {
                call.reject("Parameters 'key' and 'value' are required")
                return@launch
            }
            try {
                HttpWorker.saveSetting(context, key, value)
                val result = JSObject().apply { put("status", "success") }
                call.resolve(result)
            } catch (e: Exception) {
                Log.e(TAG, "saveSetting: ", e)
                call.reject("Failed to save setting", e)
            }
        }
    }


    @PluginMethod
    fun setPluginLanguage(call: PluginCall) {
        // Lowercasing with Locale.ROOT accepts "RU" or "Kk" and keeps the comparison independent
        // of the device locale.
        val lang = call.getString("lang")?.lowercase(Locale.ROOT)
        if (lang == null) {
            call.reject("Parameter 'lang' is required (ru|kk)")
            return
        }
        // Only the two codes "ru" and "kk" pass; anything else is rejected and the stored language
        // stays unchanged.
        if (lang != "ru" && lang != "kk") {
            call.reject("Unsupported lang: $lang (allowed: ru, kk)")
            return
        }
        PluginLocale.set(context, lang)
        val ret = JSObject().apply { put("lang", lang) }
        call.resolve(ret)
    }

    /**
     * Returns whatever PluginLocale.get yields, without checking it against the two allowed codes.
     */
    @PluginMethod
    fun getPluginLanguage(call: PluginCall) {
        val lang = PluginLocale.get(context)
        val ret = JSObject().apply { put("lang", lang) }
        call.resolve(ret)
    }

    @PluginMethod
    fun scheduleTasks(call: PluginCall) {
        // The run block rejects and returns from scheduleTasks itself, so no coroutine starts
        // without a task list.
        val taskOptionsArray = call.getArray("tasks") ?: run {
            call.reject("Parameter 'tasks' is required")
            return
        }

        // JSON parsing and scheduling run on the IO dispatcher, and the call is resolved or
        // rejected from there.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                val tasks = mutableListOf<TaskEntity>()

                // Every element must be an object with id, description, dateStart and a numeric
                // dateEnd; a missing key or wrong type throws, and the catch rejects the whole
                // batch before any task reaches the scheduler.
                for (i in 0 until taskOptionsArray.length()) {
                    val taskOptions = taskOptionsArray.getJSONObject(i)
                    val id = taskOptions.getInt("id")
                    val description = taskOptions.getString("description")
                    val assignDateString = taskOptions.getString("dateStart")
                    // dateEnd is read as a Long millisecond value, while dateStart is passed on as
                    // the raw string.
                    val deadlineMillis = taskOptions.getLong("dateEnd")

                    val task = TaskEntity(
                        id, description, assignDateString, deadlineMillis
                    )
                    tasks.add(task)
                }

                // The whole list goes to the scheduler in one call, after all elements have
                // parsed.
                taskScheduler?.scheduleTasks(tasks)
                call.resolve()

            } catch (e: Exception) {
                Log.e(TAG, "Error scheduling tasks", e)
                call.reject("Failed to schedule tasks: ${e.message}")
            }
        }
    }



    /**
     * On Android 12 and later, exact alarms need the user's approval on a per-app settings screen;
     * the package URI opens this app's page, and the answer is read in exactAlarmResultCallback.
     */
    @PluginMethod
    fun requestExactAlarmPermission(call: PluginCall) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (!alarmManager.canScheduleExactAlarms()) {
                val intent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                    data = Uri.fromParts("package", context.packageName, null)
                }
                startActivityForResult(call, intent, "exactAlarmResultCallback")
            } else {
                call.resolve()
            }
        } else {
            // Не нужно для версий ниже Android 12
            call.resolve()
        }
    }

    /**
     * The settings screen's result code is not used; the outcome comes from asking AlarmManager
     * again after the user returns.
     */
    @ActivityCallback
    fun exactAlarmResultCallback(call: PluginCall?, result: ActivityResult) {
        // With no saved call there is nothing to resolve, so the callback does nothing.
        if (call == null) return

        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (alarmManager.canScheduleExactAlarms()) {
                call.resolve()
            } else {
                call.reject("Exact alarm permission not granted")
            }
        } else {
            call.resolve() // Для версий ниже 12 - ок
        }
    }

    /**
     * Flips between the two languages. Any stored value other than "ru", including an unknown one,
     * switches to "ru".
     */
    @PluginMethod
    fun togglePluginLanguage(call: PluginCall) {
        val current = PluginLocale.get(context)
        val next = if (current == "ru") "kk" else "ru"
        PluginLocale.set(context, next)
        val ret = JSObject().apply { put("lang", next) }
        call.resolve(ret)
    }

    /**
     * Reports location, background location and exact-alarm status without prompting the user.
     */
    @PluginMethod
    override fun checkPermissions(call: PluginCall) {
        call.resolve(getPermissionsStatus())
    }

    @PluginMethod
    override fun requestPermissions(call: PluginCall) {
        // savedCall holds only one pending request, so a second call made while the first waits
        // for the user is rejected and the first is left untouched.
        if (savedCall != null) {
            call.reject("Another permission request is already in progress.")
            return
        }
        savedCall = call

        val permissionsStatus = getPermissionsStatus()
        // The !! holds because getPermissionsStatus puts both string keys on every path.
        val locationPermission = permissionsStatus.getString("locationPermission")!!
        val backgroundLocationPermission = permissionsStatus.getString("backgroundLocationPermission")!!
        val backgroundLocationSupported = permissionsStatus.getBoolean("backgroundLocationSupported")

        // Below Q, backgroundLocationPermission is "not_requested", so this early exit only fires
        // on Q+. On older devices a granted foreground permission falls through to the
        // check below, which reports no permanent denial for it.
        if (locationPermission == "granted" && backgroundLocationPermission == "granted") {
            resolveSavedCall(locationPermission, backgroundLocationPermission, backgroundLocationSupported, false, false)
            return
        }

        // Ask for fine/coarse location first
        if (locationPermission != "granted") {
            // The call stays in savedCall; handleLocationPermissionResult resolves it, or on Q and
            // later chains into the background prompt first.
            permissionLauncher?.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
            return
        }

        // If we already have foreground, and we support background+ ask for that next
        if (backgroundLocationSupported && backgroundLocationPermission != "granted") {
            // Background location is asked for on its own, only once foreground location is held;
            // the answer arrives in handleBackgroundPermissionResult.
            backgroundPermissionLauncher?.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            return
        }

        // Nothing to ask → determine permanent denial
        val locationPermanentlyDenied = locationPermission != "granted"
                && isPermissionPermanentlyDenied(Manifest.permission.ACCESS_FINE_LOCATION)
                && isPermissionPermanentlyDenied(Manifest.permission.ACCESS_COARSE_LOCATION)
        val backgroundLocationPermanentlyDenied = if (backgroundLocationSupported) {
            isPermissionPermanentlyDenied(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else false

        resolveSavedCall(
            locationPermission,
            backgroundLocationPermission,
            backgroundLocationSupported,
            locationPermanentlyDenied,
            backgroundLocationPermanentlyDenied
        )
    }

    /**
     * Opens the app's settings page in system settings.
     */
    @PluginMethod
    fun openAppSettings(call: PluginCall) {
        // Resolves as soon as the settings screen is started; it does not wait for the user to
        // change anything or come back.
        try {
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context.packageName, null)
            }
            // A failure to start the settings activity is caught below and turned into a
            // rejection.
            activity.startActivity(intent)
            call.resolve(JSObject().apply {
                put("success", true)
                put("message", "App settings opened successfully.")
            })
        } catch (e: Exception) {
            Log.e(TAG, "Error opening app settings: ${e.message}", e)
            call.reject("Failed to open app settings.", e)
        }
    }

    /**
     * Enables monitoring of the location foreground service.
     */
    @PluginMethod
    fun startForegroundService(call: PluginCall) {
        // Resolves right after LocationServiceMonitorWorker.enableServiceMonitoring returns;
        // nothing in this method waits on a service.
        LocationServiceMonitorWorker.enableServiceMonitoring(context)
        call.resolve()
    }

    /**
     * Disables monitoring of the location foreground service.
     */
    @PluginMethod
    fun stopForegroundService(call: PluginCall) {
        // Like startForegroundService, resolves right after disableServiceMonitoring returns.
        LocationServiceMonitorWorker.disableServiceMonitoring(context)
        call.resolve()
    }

    /**
     * Schedules the sync worker.
     */
    @PluginMethod
    fun startSyncWorker(call: PluginCall) {
        // Resolves right after SyncWorker.scheduleSyncWorker returns, without waiting for any
        // sync.
        SyncWorker.scheduleSyncWorker(context)
        call.resolve()
    }

    @PluginMethod
    fun calculateDistanceToPoint(call: PluginCall) {
        val destLatitude = call.getDouble("latitude")
        val destLongitude = call.getDouble("longitude")

        // A missing coordinate rejects before any location work begins.
        if (destLatitude == null || destLongitude == null) {
            call.reject("Latitude and longitude are required")
            return
        }

        // The helper runs inside a coroutine on the main dispatcher, and a null result is reported
        // to JS as a failed user-location fetch.
        CoroutineScope(Dispatchers.Main).launch {
            val distance = locationHelper.calculateDistanceToPoint(destLatitude, destLongitude)

            if (distance != null) {
                val result = JSObject()
                result.put("distance", distance)
                call.resolve(result)
            } else {
                call.reject("Failed to calculate distance: could not fetch user location")
            }
        }
    }

    @PluginMethod
    fun fetchLocation(call: PluginCall) {
        // Only latitude and longitude are returned; a null from the helper rejects the call.
        CoroutineScope(Dispatchers.Main).launch {
            val locationData = locationHelper.fetchLocation()

            if (locationData != null) {
                val result = JSObject().apply {
                    put("latitude", locationData.latitude)
                    put("longitude", locationData.longitude)
                }
                call.resolve(result)
            } else {
                call.reject("Failed to fetch location")
            }
        }
    }


    @PluginMethod
    fun sendEvent(call: PluginCall) {
       // Checks permission, then tries location sources in order, and finally passes the
       // coordinates to processEvent, which enqueues the event.
       CoroutineScope(Dispatchers.Main).launch {
           val context = context
           val permissions = listOf(
               Manifest.permission.ACCESS_FINE_LOCATION,
               Manifest.permission.ACCESS_COARSE_LOCATION
           )

           // Either fine or coarse access counts as granted location, as in getPermissionsStatus.
           val locationPermissionGranted = permissions.any {
               ContextCompat.checkSelfPermission(
                   context,
                   it
               ) == PackageManager.PERMISSION_GRANTED
           }

           if (!locationPermissionGranted) {
               // Request code 1 is not handled anywhere in this class; the call is rejected at
               // once, so JS has to call sendEvent again after the user answers.
               ActivityCompat.requestPermissions(
                   activity,
                   permissions.toTypedArray(),
                   1
               )
               call.reject("Location permissions not granted")
               return@launch
           }

           // Fallback order: fused last location, then a fresh fused fix at balanced accuracy,
           // then LocationManager's last GPS fix, then its last network fix.
           val fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
           // These start at 0.0 and stay there if every source returns null, so the event is still
           // enqueued with 0.0, 0.0.
           var latitude = 0.0
           var longitude = 0.0

           // Handles the result of the fresh fused request; a null fix falls back to the platform
           // LocationManager before processEvent runs.
           fun onCurrentLocation(currentLocation: Location?) {
               if (currentLocation != null) {
                   latitude = currentLocation.latitude
                   longitude = currentLocation.longitude
               } else {
                   val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                   val last = (locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
                       ?: locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER))
                   if (last != null) {
                       latitude = last.latitude
                       longitude = last.longitude
                   }
               }
               // processEvent runs whether or not any source produced a fix.
               processEvent(call, latitude, longitude)
           }

           fusedLocationClient.lastLocation
               .addOnSuccessListener { location: Location? ->
                   if (location != null) {
                       latitude = location.latitude
                       longitude = location.longitude
                       processEvent(call, latitude, longitude)
                   } else {
                       // The token comes from a new CancellationTokenSource that is never
                       // cancelled here, so the request runs until the provider answers or fails.
                       fusedLocationClient.getCurrentLocation(
                           Priority.PRIORITY_BALANCED_POWER_ACCURACY,
                           CancellationTokenSource().token
                       )
                           .addOnSuccessListener { currentLocation: Location? ->
                               onCurrentLocation(currentLocation)
                           }
                           .addOnFailureListener { e ->
                               Log.e("MediaProcess", "Failed to retrieve current location: ${e.message}")
                               // On a failure processEvent is not called, and the call is
                               // rejected.
                               call.reject("Failed to retrieve location")
                           }
                   }
               }
               .addOnFailureListener { e ->
                   Log.e("MediaProcess", "Failed to retrieve last location: ${e.message}")
                   // A failure of the cached-location lookup rejects without trying
                   // getCurrentLocation.
                   call.reject("Failed to retrieve location")
               }
       }
    }



    /**
     * The single pending requestPermissions call; set in requestPermissions and cleared only in
     * resolveSavedCall.
     */
    private var savedCall: PluginCall? = null
    /**
     * Null until load() runs; set there for the combined fine and coarse location request.
     */
    private var permissionLauncher: ActivityResultLauncher<Array<String>>? = null
    private var backgroundPermissionLauncher: ActivityResultLauncher<String>? = null
    /**
     * lateinit: using this before load() runs throws UninitializedPropertyAccessException.
     */
    private lateinit var locationHelper: LocationHelper
    private lateinit var faceAuthBridge: FaceAuthBridge

    @PluginMethod
    fun openMap(call: PluginCall) {
        try {
            // A missing taskList throws into the catch below, so it reaches JS as an "Invalid
            // TaskOptions" rejection like any other parse error.
            val tasksJson = call.getArray("taskList") ?: throw IllegalArgumentException("taskList is required and must be an array")
            // Errors from the nested converters (bad coordinates, unknown statuses, areas without
            // points) also end in the catch and reject the call.
            val tasks = parseTasksFromArray(tasksJson)

            Log.d(TAG, "openMap(): received tasks=${tasks.size}")

            // geojsonPaths is optional; when it is absent, no extra is added to the intent.
            val geojsonPaths = call.getArray("geojsonPaths")?.let {
                mutableListOf<String>().apply {
                    for (i in 0 until it.length()) add(it.getString(i))
                }
            }

            val intent = Intent(context, MapActivity::class.java).apply {
                // Wrapping in ArrayList selects the Serializable putExtra overload, so every Task
                // must serialize for the intent to be delivered.
                putExtra("taskList", ArrayList(tasks))
                geojsonPaths?.let {
                    putStringArrayListExtra("geojsonPaths", ArrayList(it))
                }
            }

            // The outcome arrives in mapResultCallback after MapActivity finishes.
            startActivityForResult(call, intent, "mapResultCallback")
        } catch (e: Exception) {
            Log.e(TAG, "openMap parse error", e)
            call.reject("Invalid TaskOptions: ${e.message}", e)
        }
    }

    /**
     * Non-object entries are skipped quietly, while tasks with neither markers nor areas are
     * dropped with a warning. For example, [{id:5, markers:[]}, {id:6, markers:[{latitude:"1",
     * longitude:"2"}]}] keeps only task 6.
     */
    private fun parseTasksFromArray(
        array: JSONArray
    ): List<com.prilario.telecom.appextensionslibrary.map.model.Task> {
        val out = mutableListOf<com.prilario.telecom.appextensionslibrary.map.model.Task>()
        for (i in 0 until array.length()) {
            val taskJson = array.optJSONObject(i) ?: continue
            val task = taskJson.toTask()
            if (task.markers.isNotEmpty() || task.areas.isNotEmpty()) out += task
            else Log.w(TAG, "Task id=${task.id} skipped: no markers and no areas")
        }
        return out
    }

    /**
     * Missing scalar fields default to 0 or "", so a task without an id becomes id 0 and is not
     * rejected.
     */
    private fun JSONObject.toTask(): com.prilario.telecom.appextensionslibrary.map.model.Task {
        val markers = optJSONArray("markers").toGeoPoints()
        val areas = optJSONArray("areas").toAreas()
        return com.prilario.telecom.appextensionslibrary.map.model.Task(
            optInt("id", 0),
            optString("address", ""),
            optString("customerName", ""),
            optString("customerLogo", ""),
            optString("workTypeName", ""),
            optString("statusDescription", ""),
            optString("statusCode", ""),
            optString("siteIdName", ""),
            markers,
            areas
        )
    }

    /**
     * A null or empty array gives an empty list; unlike areas, a non-object point throws and fails
     * the whole openMap call.
     */
    private fun JSONArray?.toGeoPoints(): List<com.prilario.telecom.appextensionslibrary.map.model.TaskGeoPoint> {
        if (this == null || length() == 0) return emptyList()
        val out = ArrayList<com.prilario.telecom.appextensionslibrary.map.model.TaskGeoPoint>(length())
        for (i in 0 until length()) {
            val pointJson = optJSONObject(i) ?: throw IllegalArgumentException("GeoPoint must be an object with latitude/longitude")
            out += pointJson.toGeoPoint()
        }
        return out
    }

    private fun JSONObject.toGeoPoint(): com.prilario.telecom.appextensionslibrary.map.model.TaskGeoPoint {
        // optString also turns a JSON number into text, so 43.2 and "43.2" both pass, while a
        // missing field yields "" and throws.
        val lat = normalizeCoordOrThrow(optString("latitude"), "TaskGeoPoint.latitude")
        val lng = normalizeCoordOrThrow(optString("longitude"), "TaskGeoPoint.longitude")
        // optString with a null fallback gives null for a missing key, and a blank title is turned
        // into null as well.
        val title = optString("title", null)?.takeIf { it.isNotBlank() }
        val status = toVisitStatusOrDefault(optString("status", ""))
        return com.prilario.telecom.appextensionslibrary.map.model.TaskGeoPoint(lat, lng, title, status)
    }

    /**
     * Non-object entries are skipped, and areas with fewer than three points are removed after
     * parsing. A bad point inside a two-point area still throws, because every area is parsed
     * before the filter runs.
     */
    private fun JSONArray?.toAreas(): List<com.prilario.telecom.appextensionslibrary.map.model.TaskArea> {
        if (this == null || length() == 0) return emptyList()
        val areas = mutableListOf<com.prilario.telecom.appextensionslibrary.map.model.TaskArea>()
        for (i in 0 until length()) {
            val areaJson = optJSONObject(i) ?: continue
            areas += areaJson.toArea()
        }
        // A polygon needs at least three vertices; for example, an area with two points parses but
        // is left out of the result.
        return areas.filter { it.points.size >= 3 }
    }

    private fun JSONObject.toArea(): com.prilario.telecom.appextensionslibrary.map.model.TaskArea {
        val title = optString("title", null)?.takeIf { it.isNotBlank() }
        val status = toVisitStatusOrDefault(optString("status", ""))
        // An empty points array yields an empty list and the area is filtered out later; a missing
        // array throws instead.
        val points = optJSONArray("points")?.toGeoPoints()
            ?: throw IllegalArgumentException("TaskArea must contain 'points' array")
        return com.prilario.telecom.appextensionslibrary.map.model.TaskArea(title, status, points)
    }

    /**
     * Matching ignores case, so "Visited" maps to VISITED. An empty or missing status means
     * NOT_VISITED, and any other text throws, which rejects openMap.
     */
    private fun toVisitStatusOrDefault(value: String): com.prilario.telecom.appextensionslibrary.map.model.VisitStatus =
        when (value.lowercase(Locale.US)) {
            "", "not_visited" -> com.prilario.telecom.appextensionslibrary.map.model.VisitStatus.NOT_VISITED
            "visited" -> com.prilario.telecom.appextensionslibrary.map.model.VisitStatus.VISITED
            else -> throw IllegalArgumentException("Unknown VisitStatus: '$value'")
        }

    /**
     * Any text that parses as a Double is accepted and rewritten with six decimals in Locale.US,
     * so the separator is always a dot. For example, "43.2" becomes "43.200000" and "1e2" becomes
     * "100.000000".
     */
    private fun normalizeCoordOrThrow(src: String, fieldName: String): String {
        val coordinate = src.toDoubleOrNull()
            ?: throw IllegalArgumentException("$fieldName must be a number string, got '$src'")
        return String.format(Locale.US, "%.6f", coordinate)
    }

    @ActivityCallback
    private fun mapResultCallback(call: PluginCall, result: ActivityResult) {
        // RESULT_OK with data gives taskId (-1 if absent), latitude and longitude as strings (""
        // if absent) and eventType ("Unknown" if absent). RESULT_OK without data resolves empty,
        // and any other code rejects.
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                val taskId = data.getIntExtra("taskId", -1)
                val latitude = data.getStringExtra("latitude") ?: ""
                val longitude = data.getStringExtra("longitude") ?: ""
                val eventType = data.getStringExtra("eventType") ?: "Unknown"

                val response = JSObject().apply {
                    put("taskId", taskId)
                    put("latitude", latitude)
                    put("longitude", longitude)
                    put("eventType", eventType)
                }
                call.resolve(response)
            } else {
                call.resolve()
            }
        } else {
            call.reject("MapActivity was canceled or no result was returned.")
        }
    }

    /**
     * The same shape is returned by checkPermissions, and the same keys are read back by
     * requestPermissions.
     */
    private fun getPermissionsStatus(): JSObject {
        val result = JSObject()

        // Проверка разрешений на геолокацию
        val fineLocationGranted = isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationGranted = isPermissionGranted(Manifest.permission.ACCESS_COARSE_LOCATION)
        // Either fine or coarse access counts as granted, so approximate-only location still
        // reports "granted".
        result.put("locationPermission", if (fineLocationGranted || coarseLocationGranted) "granted" else "denied")

        // Below Q there is no separate background permission: it reports "not_requested" with
        // supported false, and requestPermissions then never prompts for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val backgroundLocationGranted =
                isPermissionGranted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            result.put(
                "backgroundLocationPermission",
                if (backgroundLocationGranted) "granted" else "denied"
            )
            result.put("backgroundLocationSupported", true)
        } else {
            result.put("backgroundLocationPermission", "not_requested")
            result.put("backgroundLocationSupported", false)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val exactAlarmGranted = alarmManager.canScheduleExactAlarms()
            result.put("exactAlarmPermission", if (exactAlarmGranted) "granted" else "denied")
        } else {
            // На Android < 12 разрешение не требуется
            result.put("exactAlarmPermission", "granted")
        }

        return result
    }

    private fun handleLocationPermissionResult(permissions: Map<String, Boolean>) {
        // Comparing with true treats a key missing from the result map as not granted.
        val isFineLocationGranted = permissions[Manifest.permission.ACCESS_FINE_LOCATION] == true
        val isCoarseLocationGranted = permissions[Manifest.permission.ACCESS_COARSE_LOCATION] == true

        val isGranted = isFineLocationGranted || isCoarseLocationGranted

        if (isGranted) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On Q and later, a foreground grant goes straight to the background prompt;
                // savedCall stays pending until handleBackgroundPermissionResult resolves it.
                backgroundPermissionLauncher?.launch(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
            } else {
                resolveSavedCall("granted", "not_requested", false, false, false)
            }
        } else {
            // Foreground location is reported as permanently denied only when neither fine nor
            // coarse location would show a rationale.
            val isLocationPermanentlyDenied =
                isPermissionPermanentlyDenied(Manifest.permission.ACCESS_FINE_LOCATION) &&
                        isPermissionPermanentlyDenied(Manifest.permission.ACCESS_COARSE_LOCATION)

            // Background location is reported as "not_requested" because this round never asked
            // for it; the supported flag still reflects the SDK level.
            resolveSavedCall(
                "denied",
                "not_requested",
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q,
                isLocationPermanentlyDenied,
                false
            )
        }
    }

    /**
     * Reached only after foreground location was held or just granted, which is why
     * locationPermission is passed as the fixed value "granted".
     */
    private fun handleBackgroundPermissionResult(isGranted: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (isGranted) {
                resolveSavedCall("granted", "granted", true, false, false)
            } else {
                val isBackgroundPermanentlyDenied =
                    isPermissionPermanentlyDenied(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                resolveSavedCall(
                    "granted",
                    "denied",
                    true,
                    false,
                    isBackgroundPermanentlyDenied
                )
            }
        } else {
            // Below Q this launcher is not started by the code here, so this branch reports
            // background location as not_requested.
            resolveSavedCall("granted", "not_requested", false, false, false)
        }
    }

    /**
     * Builds the final permission result from the given values plus a fresh exact-alarm check,
     * resolves the pending call and frees the slot for the next request.
     */
    private fun resolveSavedCall(
        locationPermission: String,
        backgroundLocationPermission: String,
        backgroundLocationSupported: Boolean,
        isLocationPermanentlyDenied: Boolean,
        isBackgroundLocationPermanentlyDenied: Boolean
    ) {
        Log.d(TAG, "Location Permission: $locationPermission")
        Log.d(TAG, "Background Location Permission: $backgroundLocationPermission")
        Log.d(TAG, "Background Location Supported: $backgroundLocationSupported")
        Log.d(TAG, "Location Permanently Denied: $isLocationPermanentlyDenied")
        Log.d(TAG, "Background Location Permanently Denied: $isBackgroundLocationPermanentlyDenied")


        // The exact-alarm state is read when resolving and not passed in, so it reflects any
        // change the user made meanwhile.
        val exactAlarmPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            if (alarmManager.canScheduleExactAlarms()) "granted" else "denied"
        } else {
            // На Android <12 разрешения не требуется
            "granted"
        }

        // With no pending call nothing is resolved, but the slot is still cleared below.
        savedCall?.resolve(JSObject().apply {
            put("locationPermission", locationPermission)
            put("backgroundLocationPermission", backgroundLocationPermission)
            put("backgroundLocationSupported", backgroundLocationSupported)
            put("exactAlarmPermission", exactAlarmPermission)
            put("locationPermissionPermanentlyDenied", isLocationPermanentlyDenied)
            put(
                "backgroundLocationPermissionPermanentlyDenied",
                isBackgroundLocationPermanentlyDenied
            )
        })
        // Clearing here lets requestPermissions accept a new request; any path that returns
        // without reaching this line leaves later requests rejected as already in progress.
        savedCall = null
    }

    /**
     * Uses ContextCompat, which handles older Android versions, to compare the permission's
     * current state with PERMISSION_GRANTED.
     */
    private fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            permission
        ) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Reads "no rationale" as permanent denial. The system also returns false before a permission
     * was ever requested and after it is granted, so the answer means permanent denial only right
     * after a refused prompt, which is where the result handlers call it.
     */
    private fun isPermissionPermanentlyDenied(permission: String): Boolean {
        return !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)
    }

    /**
     * Missing or non-numeric targetId, eventType or userId become 0, and a missing localDate
     * becomes "". For example, userId "42" gives 42 while "abc" gives 0.
     */
    internal fun processEvent(call: PluginCall, latitude: Double, longitude: Double) {
        CoroutineScope(Dispatchers.Main).launch {
            val localDate = call.getString("localDate") ?: ""
            val targetId = call.getString("targetId")?.toIntOrNull() ?: 0
            val eventType = call.getString("eventType")?.toIntOrNull() ?: 0
            val userId = call.getString("userId")?.toIntOrNull() ?: 0

            val event = Event(
                targetId = targetId,
                eventType = eventType,
                userId = userId,
                latitude = latitude,
                longitude = longitude,
                localDate = localDate
            )

            // The map copies the Event's fields under the same names for HttpWorker.
            val data = mapOf(
                "targetId" to event.targetId,
                "eventType" to event.eventType,
                "userId" to event.userId,
                "latitude" to event.latitude,
                "longitude" to event.longitude,
                "localDate" to event.localDate
            )

            try {
                val context = context.applicationContext
                HttpWorker.enqueueWork(context, "event", data)
                // Resolves once enqueueWork returns without throwing; the call does not wait for
                // any delivery.
                call.resolve()
            } catch (e: Exception) {
                Log.e(TAG, "sendEvent: ", e)
                call.reject("Failed to send event", e)
            }
        }
    }



    /**
     * Every tracking setting and schedule shares this one private preferences file, under the keys
     * "config" and "schedule".
     */
    private fun prefs(): SharedPreferences {
        return context.getSharedPreferences("appext_tracking", Context.MODE_PRIVATE)
    }
    /**
     * Numbers come in as Double and are truncated, so 1500.9 becomes 1500.
     */
    private fun optLong(call: PluginCall, key: String): Long? =
        call.getDouble(key)?.toLong()

    private fun optFloat(call: PluginCall, key: String): Float? =
        call.getDouble(key)?.toFloat()

    /**
     * Merges into the stored config instead of replacing it. For example, with intervalMs 10000
     * stored and a call passing only minAccuracyM 25, intervalMs stays 10000 and minAccuracyM is
     * added.
     */
    @PluginMethod
    fun setTrackingConfig(call: PluginCall) {
        try {
            val cur = JSONObject(prefs().getString("config", "{}") ?: "{}")
            // Skipping nulls means an absent option keeps its old value instead of being erased.
            fun putNumber(k: String, v: Number?) { if (v != null) cur.put(k, v) }

            putNumber("intervalMs", optLong(call, "intervalMs"))
            putNumber("fastestIntervalMs", optLong(call, "fastestIntervalMs"))
            putNumber("maxWaitTimeMs", optLong(call, "maxWaitTimeMs"))
            putNumber("smallestDisplacementM", optFloat(call, "smallestDisplacementM"))
            putNumber("minAccuracyM", optFloat(call, "minAccuracyM"))
            putNumber("saveMinDistanceM", optFloat(call, "saveMinDistanceM"))
            putNumber("saveMaxIntervalMs", optLong(call, "saveMaxIntervalMs"))
            putNumber("providerMinDistanceM", optFloat(call, "providerMinDistanceM"))
            putNumber("staleRefreshThresholdMs", optLong(call, "staleRefreshThresholdMs"))

            // SharedPreferences.apply updates the in-memory copy at once and writes to disk later,
            // so in-process readers of this file see the new config when the broadcast is handled.
            prefs().edit().putString("config", cur.toString()).apply()
            // The broadcast carries no extras; the new values travel only through the preferences
            // file.
            context.sendBroadcast(Intent("com.prilario.telecom.appextensionslibrary.ACTION_UPDATE_CONFIG"))
            call.resolve()
        } catch (ex: Exception) {
            call.reject("Failed to set tracking config: ${ex.message}", ex)
        }
    }

    /**
     * Unlike setTrackingConfig, this replaces the whole stored schedule, so omitted fields fall
     * back to their defaults.
     */
    @PluginMethod
    fun setTrackingSchedule(call: PluginCall) {
        try {
            val enabled = call.getBoolean("enabled", false) ?: false
            val start = call.getString("start") ?: "09:00"
            val end = call.getString("end") ?: "18:00"

            val sched = JSONObject().apply {
                put("enabled", enabled)
                // A start or end that fails the format check falls back to its default value,
                // "09:00" or "18:00", instead of rejecting the call.
                put("start", if (isValidHm(start)) start else "09:00")
                put("end", if (isValidHm(end)) end else "18:00")
            }
            prefs().edit().putString("schedule", sched.toString()).apply()
            context.sendBroadcast(Intent("com.prilario.telecom.appextensionslibrary.ACTION_UPDATE_CONFIG"))
            call.resolve()
        } catch (ex: Exception) {
            call.reject("Failed to set tracking schedule: ${ex.message}", ex)
        }
    }

    /**
     * Accepts exactly two digits, a colon and two digits; for example, "9:30" fails and is
     * replaced by the default.
     */
    private fun isValidHm(s: String): Boolean =
        Regex("^\\d{2}:\\d{2}$").matches(s)

    @PluginMethod
    fun refreshTracking(call: PluginCall) {
        // Sends the broadcast and resolves at once, without waiting for any receiver.
        context.sendBroadcast(Intent("com.prilario.telecom.appextensionslibrary.ACTION_REFRESH"))
        call.resolve()
    }

    /**
     * Tries a non-blank string first, then an int, then a double truncated to a whole number. For
     * example, "abc" passes unchanged, 42 becomes "42" and 42.9 becomes "42".
     */
    private fun getUserId(call: PluginCall): String? {
        return call.getString("userId")?.takeIf { it.isNotBlank() }
            ?: call.getInt("userId")?.toString()
            ?: call.getDouble("userId")?.toLong()?.toString()
    }
    /**
     * JS: enrollFace(options: { userId: number|string })
     */
    @PluginMethod
    fun enrollFace(call: PluginCall) {
        val userId = getUserId(call)
        if (userId.isNullOrBlank()) {
            call.reject("Parameter 'userId' is required")
            return
        }
        val intent = Intent(context, RegisterActivity::class.java).apply {
            putExtra("user_id", userId)
        }
        // Enrollment and verification share faceResultCallback, so both return the same result
        // shape.
        startActivityForResult(call, intent, "faceResultCallback")
    }
    /**
     * JS: verifyFace(options: { userId: number|string })
     */
    @PluginMethod
    fun verifyFace(call: PluginCall) {

        val userId = getUserId(call)
        if (userId.isNullOrBlank()) {
            call.reject("Parameter 'userId' is required")
            return
        }

        val intent = Intent(context, FaceNetMainActivity::class.java).apply {
            putExtra("user_id", userId)
        }
        // Verification uses FaceNetMainActivity but finishes through the same callback as
        // enrollment.
        startActivityForResult(call, intent, "faceResultCallback")
    }

    /**
     * Never rejects: a cancelled or failed screen resolves with success false, and RESULT_OK alone
     * sets it true.
     */
    @ActivityCallback
    private fun faceResultCallback(call: PluginCall?, result: ActivityResult) {
        if (call == null) return
        val success = result.resultCode == Activity.RESULT_OK
        val res = JSObject().apply { put("success", success) }

        // маппим в photoBase64 и updatedAt
        result.data?.let { data ->
            data.getStringExtra("photo_base64")?.let { b64 ->
                res.put("photoBase64", b64)
            }
            // 0 is the default for a missing extra, so updatedAt is added only when the activity
            // returned a positive timestamp.
            data.getLongExtra("updated_at", 0L)?.let { ts ->
                if (ts > 0) res.put("updatedAt", ts)
            }
        }
        call.resolve(res)
    }
    /**
     * JS: enrollFaceFromPhoto(options: { userId: number|string, photoBase64: string })
     */
    @PluginMethod
    fun enrollFaceFromPhoto(call: PluginCall) {
        val userId = getUserId(call)
        if (userId.isNullOrBlank()) { call.reject("Parameter 'userId' is required"); return }
        val photoBase64 = call.getString("photoBase64")
        if (photoBase64.isNullOrBlank()) { call.reject("Parameter 'photoBase64' is required"); return }

        // Base64.DEFAULT accepts line breaks in the input; the decoded bytes are kept so they can
        // be written out raw if they are not an image.
        val bytes = Base64.decode(photoBase64, Base64.DEFAULT)
        // decodeByteArray returns null for bytes it cannot decode as an image; such bytes are
        // later written to the file unchanged.
        val bmp = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        // Only images whose longer side exceeds 1080 px are scaled, keeping the aspect ratio. For
        // example, 4000×3000 gives scale = 0.27 and 1080×810. Smaller images and undecodable bytes
        // pass through unchanged.
        val scaled = if (bmp != null && max(bmp.width, bmp.height) > 1080) {
            val scale = 1080f / max(bmp.width, bmp.height)
            Bitmap.createScaledBitmap(bmp, (bmp.width * scale).toInt(), (bmp.height * scale).toInt(), true)
        } else bmp

        // The canonical cache path is compared with the file's canonical parent below.
        val cacheDir = context.cacheDir.canonicalFile
        val tmp = File(cacheDir, "enroll_${userId}_${System.currentTimeMillis()}.jpg")
        // userId becomes part of the file name, so a value with path separators, such as "a/b",
        // resolves outside the cache directory and the call is rejected before anything is
        // written.
        if (tmp.canonicalFile.parentFile != cacheDir) {
            call.reject("Invalid parameter 'userId'")
            return
        }
        // A decoded image is saved as JPEG at quality 95; otherwise the original bytes are written
        // as they are.
        FileOutputStream(tmp).use { out ->
            if (scaled != null) scaled.compress(Bitmap.CompressFormat.JPEG, 95, out) else out.write(bytes)
        }

        val intent = Intent(context, RegisterActivity::class.java).apply {
            putExtra("user_id", userId)
            // RegisterActivity receives the absolute path of the temporary file, and its result
            // comes back through faceResultCallback.
            putExtra("photo_path", tmp.absolutePath)
        }
        startActivityForResult(call, intent, "faceResultCallback")
    }
    /**
     * JS: isFaceEnrolled(options: { userId: number|string }): Promise<{ isEnrolled: boolean }>
     */
    @PluginMethod
    fun isFaceEnrolled(call: PluginCall) {
        val userId = getUserId(call)
        if (userId.isNullOrBlank()) {
            call.reject("Parameter 'userId' is required")
            return
        }
        // The call is resolved inside the bridge's callback, on whatever thread FaceAuthBridge
        // uses for it.
        faceAuthBridge.isFaceEnrolled(userId) { isEnrolled ->
            val res = JSObject().apply { put("isEnrolled", isEnrolled) }
            call.resolve(res)
        }
    }
    /**
     * JS: deleteFaceData(options: { userId: number|string }): Promise<{ success: boolean }>
     */
    @PluginMethod
    fun deleteFaceData(call: PluginCall) {
        val userId = getUserId(call)
        if (userId.isNullOrBlank()) {
            call.reject("Parameter 'userId' is required")
            return
        }

        // Resolves with the bridge's success flag and never rejects, so a failed delete still
        // resolves with success false.
        faceAuthBridge.deleteFaceData(userId) { success ->
            val res = JSObject().apply { put("success", success) }
            call.resolve(res)
        }
    }
    /**
     * JS: deleteAllFaceData(): Promise<{ success: boolean }>
     */
    @PluginMethod
    fun deleteAllFaceData(call: PluginCall) {
        // Takes no userId and resolves with the bridge's success flag, like deleteFaceData.
        faceAuthBridge.deleteAllFaceData { success ->
            val res = JSObject().apply { put("success", success) }
            call.resolve(res)
        }
    }
}
