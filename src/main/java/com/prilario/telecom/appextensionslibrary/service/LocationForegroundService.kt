package com.prilario.telecom.appextensionslibrary.service

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.prilario.telecom.appextensionslibrary.config.LocationConfigStore
import com.prilario.telecom.appextensionslibrary.config.LocationTrackingConfig
import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.database.entities.LocationEntity
import com.prilario.telecom.appextensionslibrary.utils.FloorTracker
import com.prilario.telecom.appextensionslibrary.utils.FloorTrackerBridge
import com.prilario.telecom.appextensionslibrary.worker.HttpWorker
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Трекинг локации в foreground: запрашивает обновления по сохранённому LocationTrackingConfig,
 * фильтрует фиксы (точность, GeoKalman, правила расстояния и интервала) и отправляет их через
 * HttpWorker ("location"). Пока работает, ведёт FloorTracker. Состояние для
 * LocationServiceMonitorWorker лежит в service_prefs: is_service_running и last_fix_ms.
 */
class LocationForegroundService : Service() {

	private lateinit var fusedClient: FusedLocationProviderClient
	private lateinit var cfg: LocationTrackingConfig
	private val kalman = GeoKalman()
	private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
	private val handler = Handler(Looper.getMainLooper())

	// Интервалы считаются по SystemClock.elapsedRealtime; в service_prefs — время на часах
	private var lastSaved: Pair<Double, Double>? = null
	private var lastSavedMs = 0L
	private var lastFixMs = 0L
	private var lastRestartMs = 0L

	private var floorTracker: FloorTracker? = null

	private val callback = object : LocationCallback() {
		override fun onLocationResult(result: LocationResult) {
			result.locations.forEach { onFix(it) }
		}
	}

	// Запасной путь: прямые обновления провайдеров, если fused долго молчит
	private val providerListener = LocationListener { onFix(it) }
	private val noFixCheck = Runnable { if (lastFixMs < lastRestartMs) startProviderFallback() }

	private val receiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context, intent: Intent) {
			when (intent.action) {
				ACTION_UPDATE_CONFIG -> {
					applyStoredSettings()
					restartTracking(force = true)
				}
				ACTION_REFRESH -> restartTracking(force = false)
			}
		}
	}

	override fun onBind(intent: Intent?): IBinder? = null

	override fun onCreate() {
		super.onCreate()
		servicePrefs().edit().putBoolean("is_service_running", true).apply()
		fusedClient = LocationServices.getFusedLocationProviderClient(this)
		applyStoredSettings()
		ContextCompat.registerReceiver(
			this, receiver,
			IntentFilter().apply {
				addAction(ACTION_UPDATE_CONFIG)
				addAction(ACTION_REFRESH)
			},
			ContextCompat.RECEIVER_NOT_EXPORTED
		)
		restartTracking(force = true)
		startFloorTracking()
	}

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		startInForeground(
			intent?.getStringExtra("title") ?: DEFAULT_TITLE,
			intent?.getStringExtra("text") ?: DEFAULT_TEXT
		)
		return START_STICKY
	}

	override fun onDestroy() {
		unregisterReceiver(receiver)
		stopTracking()
		floorTracker?.stopTracking()
		scope.cancel()
		servicePrefs().edit().putBoolean("is_service_running", false).apply()
		super.onDestroy()
	}

	private fun servicePrefs() = getSharedPreferences("service_prefs", Context.MODE_PRIVATE)

	private fun startInForeground(title: String, text: String) {
		val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(
				NotificationChannel(CHANNEL_ID, "Отслеживание локации", NotificationManager.IMPORTANCE_LOW)
			)
		}
		val notification = NotificationCompat.Builder(this, CHANNEL_ID)
			.setContentTitle(title)
			.setContentText(text)
			.setSmallIcon(com.braritix.capacitor.plugin.foreground.R.drawable.ic_stat_name)
			.setOngoing(true)
			.build()
		ServiceCompat.startForeground(this, NOTIF_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
	}

	/**
	 * Конфиг и расписание, которые плагин кладёт в prefs appext_tracking, поверх сохранённых
	 * значений; результат сохраняется в LocationConfigStore, откуда его читает монитор.
	 */
	private fun applyStoredSettings() {
		val prefs = getSharedPreferences("appext_tracking", Context.MODE_PRIVATE)
		val c = JSONObject(prefs.getString("config", null) ?: "{}")
		val s = JSONObject(prefs.getString("schedule", null) ?: "{}")
		val base = LocationConfigStore.load(this)
		cfg = base.copy(
			intervalMs = c.optLong("intervalMs", base.intervalMs),
			fastestIntervalMs = c.optLong("fastestIntervalMs", base.fastestIntervalMs),
			maxWaitTimeMs = c.optLong("maxWaitTimeMs", base.maxWaitTimeMs),
			smallestDisplacementM = c.optDouble("smallestDisplacementM", base.smallestDisplacementM.toDouble()).toFloat(),
			minAccuracyM = c.optDouble("minAccuracyM", base.minAccuracyM.toDouble()).toFloat(),
			saveMinDistanceM = c.optDouble("saveMinDistanceM", base.saveMinDistanceM.toDouble()).toFloat(),
			saveMaxIntervalMs = c.optLong("saveMaxIntervalMs", base.saveMaxIntervalMs),
			providerMinDistanceM = c.optDouble("providerMinDistanceM", base.providerMinDistanceM.toDouble()).toFloat(),
			staleRefreshThresholdMs = c.optLong("staleRefreshThresholdMs", base.staleRefreshThresholdMs),
			scheduleEnabled = s.optBoolean("enabled", base.scheduleEnabled),
			scheduleStartMinOfDay = minOfDay(s.optString("start")) ?: base.scheduleStartMinOfDay,
			scheduleEndMinOfDay = minOfDay(s.optString("end")) ?: base.scheduleEndMinOfDay
		)
		LocationConfigStore.save(this, cfg)
	}

	// "HH:mm" -> минуты от начала суток
	private fun minOfDay(hm: String): Int? {
		val parts = hm.split(":")
		if (parts.size != 2) return null
		val h = parts[0].toIntOrNull() ?: return null
		val m = parts[1].toIntOrNull() ?: return null
		return h * 60 + m
	}

	/** REFRESH не чаще раза в restartThrottleS; новый конфиг применяется всегда. */
	@SuppressLint("MissingPermission")
	private fun restartTracking(force: Boolean) {
		val now = SystemClock.elapsedRealtime()
		if (!force && now - lastRestartMs < cfg.restartThrottleS * 1000) return
		lastRestartMs = now
		stopTracking()
		val request = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, cfg.intervalMs)
			.setMinUpdateIntervalMillis(cfg.fastestIntervalMs)
			.setMaxUpdateDelayMillis(cfg.maxWaitTimeMs)
			.setMinUpdateDistanceMeters(cfg.smallestDisplacementM)
			.build()
		fusedClient.requestLocationUpdates(request, callback, Looper.getMainLooper())
			.addOnFailureListener { Log.e(TAG, "Запрос обновлений не удался: ${it.message}") }
		handler.postDelayed(noFixCheck, cfg.noFixFallbackS * 1000)
	}

	private fun stopTracking() {
		handler.removeCallbacks(noFixCheck)
		fusedClient.removeLocationUpdates(callback)
		(getSystemService(Context.LOCATION_SERVICE) as LocationManager).removeUpdates(providerListener)
	}

	@SuppressLint("MissingPermission")
	private fun startProviderFallback() {
		Log.d(TAG, "Нет фикса ${cfg.noFixFallbackS}s — слушаем провайдеры напрямую")
		val lm = getSystemService(Context.LOCATION_SERVICE) as LocationManager
		try {
			for (p in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
				if (lm.isProviderEnabled(p)) {
					lm.requestLocationUpdates(p, cfg.intervalMs, cfg.providerMinDistanceM, providerListener, Looper.getMainLooper())
				}
			}
		} catch (e: SecurityException) {
			Log.e(TAG, "Нет разрешения на локацию: ${e.message}")
		}
	}

	private fun onFix(location: Location) {
		val now = SystemClock.elapsedRealtime()
		lastFixMs = now
		servicePrefs().edit().putLong("last_fix_ms", System.currentTimeMillis()).apply()

		if (location.hasAccuracy() && location.accuracy > cfg.minAccuracyM) {
			Log.d(TAG, "Фикс отброшен: точность ${location.accuracy} м")
			return
		}
		val point = kalman.update(location.latitude, location.longitude, location.accuracy, location.time)
		if (!shouldSave(point, now)) return
		lastSaved = point
		lastSavedMs = now
		send(point.first, point.second)
	}

	/**
	 * Не чаще adaptiveMinPulseMs; большой сдвиг (targetGapDistanceM) уходит сразу, иначе — не чаще
	 * saveMinIntervalMs и при сдвиге от saveMinDistanceM, а на месте — раз в saveMaxIntervalMs.
	 */
	private fun shouldSave(point: Pair<Double, Double>, now: Long): Boolean {
		val prev = lastSaved ?: return true
		val dt = now - lastSavedMs
		val dist = FloatArray(1)
		Location.distanceBetween(prev.first, prev.second, point.first, point.second, dist)
		return when {
			dt < cfg.adaptiveMinPulseMs -> false
			dist[0] >= cfg.targetGapDistanceM -> true
			dt < cfg.saveMinIntervalMs -> false
			dist[0] >= cfg.saveMinDistanceM -> true
			else -> dt >= cfg.saveMaxIntervalMs
		}
	}

	private fun send(latitude: Double, longitude: Double) {
		val battery = (getSystemService(Context.BATTERY_SERVICE) as BatteryManager)
			.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
		val localDate = ZonedDateTime.now().format(DateTimeFormatter.ISO_OFFSET_DATE_TIME)
		scope.launch {
			val userId = AppRepository(applicationContext).getSetting("user_id")?.value?.toIntOrNull() ?: 0
			val location = LocationEntity(
				userId = userId,
				latitude = latitude,
				longitude = longitude,
				localDate = localDate,
				batteryPercentage = battery
			)
			HttpWorker.enqueueWork(applicationContext, "location", location.toMap())
		}
	}

	/** Этажи по барометру; без сохранённой конфигурации этажей ставится базовая. */
	private fun startFloorTracking() {
		val tracker = FloorTracker(applicationContext)
		val bridge = FloorTrackerBridge(applicationContext, tracker)
		bridge.onFloorChangedListener = { floor -> Log.d(TAG, "Этаж: $floor") }
		floorTracker = tracker
		scope.launch {
			if (AppRepository(applicationContext).getFloorConfig() == null) {
				bridge.setFloorConfig(0, DEFAULT_FLOOR_HEIGHT_M, DEFAULT_FLOOR_STABILITY_S)
			}
			tracker.startTracking()
		}
	}

	companion object {
		private const val TAG = "LocationForegroundService"
		const val ACTION_UPDATE_CONFIG = "com.prilario.telecom.appextensionslibrary.ACTION_UPDATE_CONFIG"
		const val ACTION_REFRESH = "com.prilario.telecom.appextensionslibrary.ACTION_REFRESH"
		private const val CHANNEL_ID = "location_service_channel"
		private const val NOTIF_ID = 1001
		private const val DEFAULT_TITLE = "Location Service"
		private const val DEFAULT_TEXT = "Tracking location in the background"
		private const val DEFAULT_FLOOR_HEIGHT_M = 3.0
		private const val DEFAULT_FLOOR_STABILITY_S = 10
	}
}
