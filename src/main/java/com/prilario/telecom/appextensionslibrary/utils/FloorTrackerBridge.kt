/*
 * Passes confirmed floor changes from a FloorTracker to a plain callback on the main thread, and
 * forwards config updates to the tracker.
 */
package com.prilario.telecom.appextensionslibrary.utils

import android.content.Context

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class FloorTrackerBridge(
    private val context: Context,
    private val floorTracker: FloorTracker
) {
    private val scope = CoroutineScope(Dispatchers.Main)
    var onFloorChangedListener: ((Int) -> Unit)? = null

    /**
     * Collection starts at construction. Floor changes that arrive while the listener is null are
     * dropped, not held for later.
     */
    init {
        floorTracker.floorChanges
            .onEach { newFloor ->
                onFloorChangedListener?.invoke(newFloor)
            }
            .launchIn(scope)
    }

    /**
     * Returns once the tracker has saved the config and reset its baseline.
     */
    suspend fun setFloorConfig(baseFloor: Int, floorHeight: Double, stabilityInterval: Int) {
        floorTracker.updateConfig(baseFloor, floorHeight, stabilityInterval)
    }
}
