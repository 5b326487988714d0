/*
 * Stores a LocationTrackingConfig in a private SharedPreferences file and rebuilds it from there,
 * with one key per config field. load reads each key and falls back to the same value the data
 * class uses as its default. An empty or missing file therefore gives values equal to
 * LocationTrackingConfig(). save writes every field in one editor batch.
 */
package com.prilario.telecom.appextensionslibrary.config

import android.content.Context
import android.content.SharedPreferences

object LocationConfigStore {
    /**
     * Preference file name. Renaming it leaves earlier saved values behind, and load then returns
     * defaults.
     */
    private const val PREFS = "location_config_prefs"

    /**
     * Each key keeps one stored type. If a field's type changes, for example from Long to Int,
     * reading existing data with the new getter throws ClassCastException. The suffixes follow the
     * field units: ms, s, m and minutes of day.
     */
    private const val K_INTERVAL = "interval_ms"
    private const val K_FASTEST = "fastest_ms"
    private const val K_MAXWAIT = "max_wait_ms"
    private const val K_DISP = "smallest_disp_m"
    private const val K_MIN_ACC = "min_accuracy_m"
    private const val K_SAVE_DIST = "save_min_dist_m"
    private const val K_SAVE_MAXINT = "save_max_interval_ms"
    private const val K_SAVE_MININT = "save_min_interval_ms"
    private const val K_TARGET_GAP = "target_gap_distance_m"
    private const val K_ADAPTIVE_MIN_PULSE = "adaptive_min_pulse_ms"
    private const val K_PROV_DIST = "provider_min_dist_m"
    private const val K_NOFIX_S = "no_fix_fallback_s"
    private const val K_SCHED_ENABLED = "schedule_enabled"
    private const val K_SCHED_START = "schedule_start_min"
    private const val K_SCHED_END = "schedule_end_min"
    private const val K_STALE = "stale_refresh_ms"
    private const val K_RESTART_S = "restart_throttle_s"

    /**
     * Fallbacks must stay in step with the constructor defaults by hand. For example, 10*60_000 is
     * 600000 ms, which is ten minutes.
     */
    fun load(ctx: Context): LocationTrackingConfig {
        val sp: SharedPreferences = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // The schedule fallbacks 9*60=540 and 18*60=1080 are minutes after midnight, meaning 09:00
        // and 18:00.
        return LocationTrackingConfig(
            intervalMs = sp.getLong(K_INTERVAL, 15_000),
            fastestIntervalMs = sp.getLong(K_FASTEST, 5_000),
            maxWaitTimeMs = sp.getLong(K_MAXWAIT, 45_000),
            smallestDisplacementM = sp.getFloat(K_DISP, 5f),
            minAccuracyM = sp.getFloat(K_MIN_ACC, 50f),
            saveMinDistanceM = sp.getFloat(K_SAVE_DIST, 5f),
            saveMaxIntervalMs = sp.getLong(K_SAVE_MAXINT, 30_000),
            saveMinIntervalMs = sp.getLong(K_SAVE_MININT, 3_000),
            targetGapDistanceM = sp.getFloat(K_TARGET_GAP, 50f),
            adaptiveMinPulseMs = sp.getLong(K_ADAPTIVE_MIN_PULSE, 3_000),
            providerMinDistanceM = sp.getFloat(K_PROV_DIST, 5f),
            noFixFallbackS = sp.getLong(K_NOFIX_S, 90),
            scheduleEnabled = sp.getBoolean(K_SCHED_ENABLED, false),
            scheduleStartMinOfDay = sp.getInt(K_SCHED_START, 9*60),
            scheduleEndMinOfDay = sp.getInt(K_SCHED_END, 18*60),
            staleRefreshThresholdMs = sp.getLong(K_STALE, 10*60_000),
            restartThrottleS = sp.getLong(K_RESTART_S, 10)
        )
    }

    fun save(ctx: Context, cfg: LocationTrackingConfig) {
        val sp = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        // One editor puts all fields in a single batch. apply updates the in-memory values at once
        // and writes to disk in the background, so a disk-write failure is not reported to the
        // caller.
        sp.edit()
            .putLong(K_INTERVAL, cfg.intervalMs)
            .putLong(K_FASTEST, cfg.fastestIntervalMs)
            .putLong(K_MAXWAIT, cfg.maxWaitTimeMs)
            .putFloat(K_DISP, cfg.smallestDisplacementM)
            .putFloat(K_MIN_ACC, cfg.minAccuracyM)
            .putFloat(K_SAVE_DIST, cfg.saveMinDistanceM)
            .putLong(K_SAVE_MAXINT, cfg.saveMaxIntervalMs)
            .putLong(K_SAVE_MININT, cfg.saveMinIntervalMs)
            .putFloat(K_TARGET_GAP, cfg.targetGapDistanceM)
            .putLong(K_ADAPTIVE_MIN_PULSE, cfg.adaptiveMinPulseMs)
            .putFloat(K_PROV_DIST, cfg.providerMinDistanceM)
            .putLong(K_NOFIX_S, cfg.noFixFallbackS)
            .putBoolean(K_SCHED_ENABLED, cfg.scheduleEnabled)
            .putInt(K_SCHED_START, cfg.scheduleStartMinOfDay)
            .putInt(K_SCHED_END, cfg.scheduleEndMinOfDay)
            .putLong(K_STALE, cfg.staleRefreshThresholdMs)
            .putLong(K_RESTART_S, cfg.restartThrottleS)
            .apply()
    }
}
