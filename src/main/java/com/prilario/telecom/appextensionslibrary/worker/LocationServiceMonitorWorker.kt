/*
 * Runs every 15 minutes under WorkManager and reads the tracking config and two shared-preference
 * values, a running flag and the time of the last fix. It then takes one action per run: it stops
 * the service outside the scheduled window, starts it if it is not running, or broadcasts a
 * REFRESH when the last fix is too old. Starting and stopping go through
 * LocationServiceManagerWorker. enableServiceMonitoring starts the service at once and then
 * registers the unique periodic work, and disableServiceMonitoring undoes both.
 */
package com.prilario.telecom.appextensionslibrary.worker

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.BackoffPolicy
import androidx.work.CoroutineWorker
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkRequest
import androidx.work.WorkerParameters
import com.prilario.telecom.appextensionslibrary.config.LocationConfigStore
import com.prilario.telecom.appextensionslibrary.config.LocationTrackingConfig
import java.time.LocalTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Периодически вызывается WorkManager, чтобы:
 *  - «пнуть» сервис если он упал (в активное окно);
 *  - выключить по расписанию;
 *  - запросить обновление если давно не было fix.
 */
class LocationServiceMonitorWorker(
	context: Context,
	workerParams: WorkerParameters
) : CoroutineWorker(context, workerParams) {

	override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
		val ctx   = applicationContext
		val cfg   = LocationConfigStore.load(ctx)
		val prefs = ctx.getSharedPreferences("service_prefs", Context.MODE_PRIVATE)

		val isRunning = prefs.getBoolean("is_service_running", false)
		val lastFixMs = prefs.getLong("last_fix_ms", 0L)
		val now       = System.currentTimeMillis()
		// Returns true when the schedule is off, so the first branch fires only with the schedule
		// on.
		val inside    = isInsideWindow(cfg)

		// Only the first matching branch runs, so a service restarted in this run is checked for
		// staleness only on the next run.
		when {
			// Расписание: вне окна — гасим
			cfg.scheduleEnabled && !inside -> {
				if (isRunning) {
					LocationServiceManagerWorker.stopService(ctx)
					Log.d(TAG, "Вне окна — сервис остановлен")
				} else Log.d(TAG, "Вне окна — сервис уже остановлен")
			}

			// В окне (или расписание off): обеспечиваем работу
			!isRunning -> {
				LocationServiceManagerWorker.startService(ctx)
				Log.d(TAG, "Сервис запущен (не работал)")
			}

			// Тишина дольше staleRefreshThresholdMs → шлём REFRESH
			cfg.staleRefreshThresholdMs > 0 &&
				lastFixMs > 0 &&
				(now - lastFixMs) > cfg.staleRefreshThresholdMs -> {
				ctx.sendBroadcast(Intent("com.prilario.telecom.appextensionslibrary.ACTION_REFRESH"))
				Log.d(TAG, "Тишина ${(now - lastFixMs) / 1000}s — запросили REFRESH")
			}
		}

		// Returns success even when nothing was done, so the periodic schedule keeps running.
		Result.success()
	}

	private fun isInsideWindow(cfg: LocationTrackingConfig): Boolean {
		if (!cfg.scheduleEnabled) return true
		val now = LocalTime.now()
		// Minute of the day; for example, 13:05 gives 785.
		val mins = now.hour * 60 + now.minute
		val s = cfg.scheduleStartMinOfDay
		val e = cfg.scheduleEndMinOfDay
		// Окно может переходить через полночь (s > e)
		return if (s <= e) mins in s until e else mins >= s || mins < e
	}

	companion object {
		private const val TAG = "LocationServiceMonitor"
		private const val UNIQUE_WORK_NAME = "LocationServiceMonitorWorker"

		fun enableServiceMonitoring(context: Context) {
			Log.d(TAG, "Запуск периодических проверок сервиса")
			LocationServiceManagerWorker.startService(context)

			// Fifteen minutes is the shortest period WorkManager accepts for periodic work.
			val request = PeriodicWorkRequest.Builder(
				LocationServiceMonitorWorker::class.java,
				15, TimeUnit.MINUTES
			)
				.setBackoffCriteria(
					BackoffPolicy.LINEAR,
					WorkRequest.MIN_BACKOFF_MILLIS,
					TimeUnit.MILLISECONDS
				)
				.build()

			// CANCEL_AND_REENQUEUE replaces any existing schedule with this name, so calling this
			// again restarts the period instead of adding a second job.
			WorkManager.getInstance(context).enqueueUniquePeriodicWork(
				UNIQUE_WORK_NAME,
				ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
				request
			)
		}

		fun disableServiceMonitoring(context: Context) {
			Log.d(TAG, "Остановка сервиса и отмена проверок")
			LocationServiceManagerWorker.stopService(context)
			WorkManager.getInstance(context).cancelUniqueWork(UNIQUE_WORK_NAME)
		}
	}
}
