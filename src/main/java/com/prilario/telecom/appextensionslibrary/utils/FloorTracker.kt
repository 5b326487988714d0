/*
 * Turns barometer readings into a floor number and reports each confirmed floor change. Each
 * reading yields a candidate floor from the pressure drop against a baseline pressure, using the
 * stored configuration. A new candidate restarts a stability delay. The change is committed,
 * queued with HttpWorker and emitted on floorChanges only if, when the delay ends, the candidate
 * still differs from the last floor. startTracking loads the configuration, and updateConfig
 * replaces it and resets the baseline.
 */
package com.prilario.telecom.appextensionslibrary.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.util.Log

import com.prilario.telecom.appextensionslibrary.database.AppRepository
import com.prilario.telecom.appextensionslibrary.database.entities.FloorConfigEntity
import com.prilario.telecom.appextensionslibrary.worker.HttpWorker

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.launch
import kotlin.math.pow

class FloorTracker(private val context: Context) : SensorEventListener {
    private val sensorManager =
        context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private val pressureSensor: Sensor? = sensorManager.getDefaultSensor(Sensor.TYPE_PRESSURE)

    private val repository = AppRepository(context)

    /**
     * Stays null until the coroutine in startTracking loads it, or until updateConfig sets it.
     */
    private var config: FloorConfigEntity? = null
    /**
     * lastFloor is the committed floor; potentialFloor is the latest candidate waiting out the
     * stability delay.
     */
    internal var lastFloor: Int = 0
    internal var potentialFloor = 0
    private var stabilityJob: Job? = null

    /**
     * The config load and the stability delays run here, so these fields are written both from the
     * sensor callback and from coroutines.
     */
    private val scope = CoroutineScope(Dispatchers.IO)

    // -1 означает, что начальное давление еще не измерено
    private var initialPressure: Float = -1f
    /**
     * Holds the latest reading so that updateConfig can take it as the new baseline.
     */
    private var currentPressure: Float = 0f

    /**
     * With no replay or buffer, emit suspends until active collectors take the value, and a value
     * emitted with no collector is lost.
     */
    private val _floorChanges = MutableSharedFlow<Int>()
    val floorChanges: SharedFlow<Int> = _floorChanges

    fun startTracking() {
        pressureSensor?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_NORMAL)
            scope.launch {
                config = repository.getFloorConfig()
                // Устанавливаем базовый этаж из конфигурации, если она есть
                lastFloor = config?.baseFloor ?: 0
                potentialFloor = lastFloor
            }
        } ?: run {
            Log.e("FloorTracker", "Barometer not available")
        }
    }

    fun stopTracking() {
        // Cancelling the pending timer keeps a change from being committed after tracking stops.
        sensorManager.unregisterListener(this)
        stabilityJob?.cancel()
    }

    suspend fun updateConfig(baseFloor: Int, floorHeight: Double, stabilityInterval: Int) {
        val newConfig = FloorConfigEntity(
            baseFloor = baseFloor,
            floorHeight = floorHeight,
            updatedAt = System.currentTimeMillis(),
            stabilityInterval = stabilityInterval
        )

        repository.saveFloorConfig(newConfig)
        config = newConfig
        // The baseline is reset so the new base floor matches the present altitude; with no
        // reading yet, the -1 sentinel makes the next reading the baseline.
        lastFloor = baseFloor
        potentialFloor = baseFloor
        // Сбрасываем начальное давление, чтобы отсчет был от текущей точки
        initialPressure = if (currentPressure > 0f) currentPressure else -1f
    }

    override fun onSensorChanged(event: SensorEvent?) {
        if (event?.sensor?.type == Sensor.TYPE_PRESSURE) {
            // For TYPE_PRESSURE, values[0] is ambient pressure in hPa.
            currentPressure = event.values[0]

            // При первом измерении запоминаем начальное давление
            if (initialPressure == -1f) {
                initialPressure = currentPressure
            }

            calculateFloor()
        }
    }

    private fun calculateFloor() {
        // Readings before the config is loaded only update the pressures.
        val currentConfig = config ?: return

        // Формула баровысотной ступени (атмосферное давление падает с ростом высоты)
        // h = 44330 * (1 - (P / P0)^(1 / 5.255))
        val heightChange =
            44330 * (1 - (currentPressure / initialPressure).toDouble().pow(1 / 5.255))

        // floorHeight гарантированно не null, так как мы получили его из currentConfig
        val floorDiff = (heightChange / currentConfig.floorHeight).toInt()

        // Example: a baseline of 1013.25 and a current reading of 1012.85 give about 3.3 m, and
        // 3.3 / 3.0 truncates to 1. Because toInt truncates toward zero, -2.9 m gives 0, so a full
        // floorHeight of change is needed either way.
        val calculatedFloor = currentConfig.baseFloor + floorDiff

        // Repeated readings of the same candidate leave the running delay alone.
        if (calculatedFloor != potentialFloor) {
            potentialFloor = calculatedFloor
            startStabilityTimer(currentConfig)
        }
    }

    private fun startStabilityTimer(currentConfig: FloorConfigEntity) {
        // The candidate must hold for the whole interval; an interval of 5 needs 5000 ms with no
        // new candidate.
        stabilityJob?.cancel()
        stabilityJob = scope.launch {
            // Используем stabilityInterval (в секундах), переводим в миллисекунды
            val delayMs = currentConfig.stabilityInterval * 1000L
            delay(delayMs)

            // If the candidate went back to the committed floor during the delay, nothing is
            // reported.
            if (potentialFloor != lastFloor) {
                val fromFloor = lastFloor
                val toFloor = potentialFloor
                lastFloor = toFloor

                onFloorChanged(fromFloor, toFloor, currentConfig)
            }
        }
    }

    internal suspend fun onFloorChanged(fromFloor: Int, toFloor: Int,
                                        currentConfig: FloorConfigEntity) {
        val timestamp = System.currentTimeMillis()
        val inputData = mapOf(
            "fromFloor" to fromFloor,
            "toFloor" to toFloor,
            "baseFloor" to currentConfig.baseFloor,
            "floorHeight" to currentConfig.floorHeight,
            "stabilityInterval" to currentConfig.stabilityInterval,
            "timestamp" to timestamp
        )

        // The HTTP job is queued before emit, so it does not wait on slow collectors.
        HttpWorker.enqueueWork(context, "floor_change", inputData)

        _floorChanges.emit(toFloor)

        Log.d("FloorTracker", "Floor changed from $fromFloor to $toFloor")
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        // Требуется реализация для интерфейса
    }
}
