/*
 * Checks on the IO dispatcher that fine and coarse location are granted, plus foreground-service
 * location on Android 14 and later, and if they are, starts LocationForegroundService in the
 * foreground with a title and text extra. If any is missing, it logs the missing ones and fails
 * the work. The companion startService enqueues this check as a one-time request tagged
 * "LocationServiceCheck". The companion stopService stops the service and then cancels all work
 * with that tag, so a check still waiting in the queue cannot start the service again after it.
 */
package com.prilario.telecom.appextensionslibrary.worker

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import com.prilario.telecom.appextensionslibrary.service.LocationForegroundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class LocationServiceManagerWorker(context: Context, workerParams: WorkerParameters) :
	CoroutineWorker(context, workerParams) {

	override suspend fun doWork(): Result = withContext(Dispatchers.IO) {
		// Собираем все необходимые разрешения
		val permissionsToCheck = mutableListOf(
			android.Manifest.permission.ACCESS_FINE_LOCATION,
			android.Manifest.permission.ACCESS_COARSE_LOCATION
		)
		
		// Для Android 14+ добавляем разрешение на Foreground Service Location
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
			// This permission exists only from API 34, so older devices check just the two
			// location permissions.
			permissionsToCheck.add("android.permission.FOREGROUND_SERVICE_LOCATION")
		}
		
		// Every entry must be granted; for example, coarse granted but fine denied gives false and
		// leads to failure.
		val hasPermissions = permissionsToCheck.all { permission ->
			ContextCompat.checkSelfPermission(
				applicationContext,
				permission
			) == PackageManager.PERMISSION_GRANTED
		}
		
		if (hasPermissions) {
			Log.d(TAG, "Все необходимые разрешения предоставлены. Запуск сервиса локации")
			
			val serviceIntent = Intent(applicationContext, LocationForegroundService::class.java)
			serviceIntent.putExtra("title", "Location Service")
			serviceIntent.putExtra("text", "Tracking location in the background")
			// ContextCompat calls startForegroundService on API 26 and later and plain
			// startService below that.
			ContextCompat.startForegroundService(applicationContext, serviceIntent)
			Result.success()
		} else {
			// Permissions are queried a second time only to build the log message; this does not
			// change the result.
			val missingPermissions = permissionsToCheck.filter { permission ->
				ContextCompat.checkSelfPermission(
					applicationContext,
					permission
				) != PackageManager.PERMISSION_GRANTED
			}
			Log.e(TAG, "Отказано в предоставлении разрешений: $missingPermissions")
			// A one-time request that returns failure is not retried, so the service stays down
			// until startService is called again.
			Result.failure()
		}
	}
	companion object {
		private const val TAG = "LocationServiceManagerWorker"
		
		/**
		 * Запускает сервис локации
		 */
		fun startService(context: Context) {
			Log.d(TAG, "Запущена задача на проверку и запуск сервиса локации")
			
			// Запускаем немедленно
			val workRequest = OneTimeWorkRequest.Builder(LocationServiceManagerWorker::class.java)
				.addTag("LocationServiceCheck")
				.build()
			// Plain enqueue without a unique name, so repeated calls can queue several checks at
			// once.
			WorkManager.getInstance(context).enqueue(workRequest)
		}
		
		/**
		 * Останавливает сервис локации
		 */
		fun stopService(context: Context) {
			val serviceIntent = Intent(context, LocationForegroundService::class.java)
			context.stopService(serviceIntent)
			
			// Отменяем связанные задачи
			WorkManager.getInstance(context).cancelAllWorkByTag("LocationServiceCheck")
			
			Log.d(TAG, "Сервис локации остановлен. Все связанные задачи отменены")
		}
	}
}
