/*
 * Records one floor transition as a row in floor_change_history, together with the base floor,
 * floor height and stability interval stored with it, and exports it as JSON or as a map with
 * identical keys.
 */
package com.prilario.telecom.appextensionslibrary.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "floor_change_history")
data class FloorChangeEventEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val fromFloor: Int,
    val toFloor: Int,
    val baseFloor: Int,
    val floorHeight: Double,
    val stabilityInterval: Int,
    val timestamp: Long
) {
    /**
     * Includes the id so an exported transition can be matched to its row; JSONObject.put throws
     * JSONException for a NaN or infinite floorHeight.
     */
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("id", id)
        put("fromFloor", fromFloor)
        put("toFloor", toFloor)
        put("baseFloor", baseFloor)
        put("floorHeight", floorHeight)
        put("stabilityInterval", stabilityInterval)
        put("timestamp", timestamp)
    }

    // Helper method to convert the fields to a Map
    fun toMap(): Map<String, Any> = mapOf(
        "id" to id,
        "fromFloor" to fromFloor,
        "toFloor" to toFloor,
        "baseFloor" to baseFloor,
        "floorHeight" to floorHeight,
        "stabilityInterval" to stabilityInterval,
        "timestamp" to timestamp
    )
}
