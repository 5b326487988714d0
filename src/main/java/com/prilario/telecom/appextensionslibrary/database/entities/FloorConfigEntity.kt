/*
 * Holds floor settings as a row in floor_config; the default id of 0 gives every insert made
 * without an id the same key, and toJson exports the settings without that id.
 */
package com.prilario.telecom.appextensionslibrary.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey
import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "floor_config")
data class FloorConfigEntity(
    @PrimaryKey val id: Int = 0,
    val baseFloor: Int,
    val floorHeight: Double,
    val updatedAt: Long,
    val stabilityInterval: Int
) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject = JSONObject().apply {
        put("baseFloor", baseFloor)
        put("floorHeight", floorHeight)
        put("updatedAt", updatedAt)
        put("stabilityInterval", stabilityInterval)
    }
}
