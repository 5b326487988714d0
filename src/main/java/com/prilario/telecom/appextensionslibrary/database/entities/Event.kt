/*
 * Room row in the events table recording an event type for a user, target and coordinates, with a
 * local date string kept in the timestamp column.
 */
package com.prilario.telecom.appextensionslibrary.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.UUID

import org.json.JSONObject

@Entity(tableName = "events")
data class Event(
    @PrimaryKey val id: String = UUID.randomUUID().toString(),
    val targetId: Int,
    val eventType: Int,
    val userId: Int,
    val latitude: Double,
    val longitude: Double,
    @ColumnInfo(name = "timestamp") val localDate: String,
) {
    /**
     * Leaves out the generated UUID id, exporting only the recorded values.
     */
    fun toJson(): JSONObject = JSONObject().apply {
        put("targetId", targetId)
        put("eventType", eventType)
        put("userId",userId)
        put("latitude", latitude)
        put("longitude", longitude)
        put("localDate", localDate)

    }

}
