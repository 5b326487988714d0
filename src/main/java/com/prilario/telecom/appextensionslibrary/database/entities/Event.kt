package com.prilario.telecom.appextensionslibrary.database.entities

import java.util.UUID

import org.json.JSONObject

data class Event(
    val id: String = UUID.randomUUID().toString(),
    val targetId: Int,
    val eventType: Int,
    val userId: Int,
    val latitude: Double,
    val longitude: Double,
    val localDate: String,
) {
    /**
     * The generated id is not written, so two events with equal fields serialise identically.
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
