package com.prilario.telecom.appextensionslibrary.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.prilario.telecom.appextensionslibrary.worker.LocationServiceManagerWorker

/**
 * Ресивер для автоматического запуска сервиса локации после загрузки устройства.
 *
 * Срабатывает при событии `BOOT_COMPLETED` и запускает фоновый сервис локации,
 * если все необходимые разрешения предоставлены.
 */
class BootCompletedReceiver : BroadcastReceiver() {
    /**
     * Метод, который вызывается системой при получении широковещательного сообщения.
     * @param context Контекст приложения.
     * @param intent Намерение, содержащее информацию о событии (в данном случае, `BOOT_COMPLETED`).
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_BOOT_COMPLETED == intent.action) {
            Log.d(TAG, "Загрузка завершена, проверка разрешений для запуска сервиса локации")

            val requiredPermissions =
                mutableListOf(
                    android.Manifest.permission.ACCESS_FINE_LOCATION,
                    android.Manifest.permission.ACCESS_COARSE_LOCATION,
                )

            // FOREGROUND_SERVICE_LOCATION exists only from API 34. On older releases it would
            // never report granted, so it is checked only there.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                requiredPermissions.add(android.Manifest.permission.FOREGROUND_SERVICE_LOCATION)
            }

            // Both fine and coarse must be granted. Coarse alone does not start the service.
            val allPermissionsGranted =
                requiredPermissions.all {
                    ContextCompat.checkSelfPermission(context, it) ==
                        PackageManager.PERMISSION_GRANTED
                }

            if (allPermissionsGranted) {
                LocationServiceManagerWorker.Companion.startService(context)
                Log.d(TAG, "Сервис локации запущен после загрузки устройства")
            } else {
                // Permissions are checked again here only to log which ones are missing. Nothing
                // else depends on this list.
                val deniedPermissions =
                    requiredPermissions.filter {
                        ContextCompat.checkSelfPermission(context, it) !=
                            PackageManager.PERMISSION_GRANTED
                    }
                Log.e(TAG, "Необходимые разрешения не предоставлены: $deniedPermissions")
            }
        }
    }

    companion object {
        private const val TAG = "BootCompletedReceiver"
    }
}
