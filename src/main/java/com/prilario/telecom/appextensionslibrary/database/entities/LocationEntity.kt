/*
 * Stores one location sample per row in the locations table, with the local date string kept in
 * the timestamp column, and exports it as JSON or a map with matching keys.
 */
package com.prilario.telecom.appextensionslibrary.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

import org.json.JSONObject

@Entity(tableName = "locations")
data class LocationEntity(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val userId: Int,
    val latitude: Double,
    val longitude: Double,
    @ColumnInfo(name = "timestamp") val localDate: String,
    val batteryPercentage: Int
) {
    /**
     * The random UUID id is left out of both exports, so two samples with equal values look
     * identical to a receiver.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("userId", userId)
        put("latitude", latitude)
        put("longitude", longitude)
        put("localDate", localDate)
        put("batteryPercentage", batteryPercentage)
    }

    // Helper method to convert the fields to a Map
    fun toMap(): Map<String, Any> = mapOf(
        "userId" to userId,
        "latitude" to latitude,
        "longitude" to longitude,
        "localDate" to localDate,
        "batteryPercentage" to batteryPercentage
    )
}
