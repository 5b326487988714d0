package com.prilario.telecom.appextensionslibrary.config

/**
 * These defaults are also the fallbacks hard-coded in LocationConfigStore.load, so keep both in
 * sync. Suffixes give units: Ms milliseconds, S seconds, M metres.
 */
data class LocationTrackingConfig(
    val intervalMs: Long = 15_000,
    val fastestIntervalMs: Long = 5_000,
    val maxWaitTimeMs: Long = 45_000,
    val smallestDisplacementM: Float = 5f,
    val minAccuracyM: Float = 50f,

    val saveMinDistanceM: Float = 5f,
    val saveMaxIntervalMs: Long = 30_000,
    val saveMinIntervalMs: Long = 3_000,

    val targetGapDistanceM: Float = 50f,
    val adaptiveMinPulseMs: Long = 3_000,

    val providerMinDistanceM: Float = 5f,
    val noFixFallbackS: Long = 90,

    /** Расписание работы: начало и конец в минутах от начала суток. */
    val scheduleEnabled: Boolean = false,
    val scheduleStartMinOfDay: Int = 9 * 60,   // 09:00
    val scheduleEndMinOfDay: Int = 18 * 60,    // 18:00

    /** Если последняя фикса старше — лучше перезапросить. */
    val staleRefreshThresholdMs: Long = 10 * 60_000,

    /** Троттлинг перезапусков трекинга (сек). */
    val restartThrottleS: Long = 10
)
