/*
 * Room row in face_auth holding one embedding string per user id, plus an update time.
 */
package com.prilario.telecom.appextensionslibrary.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "face_auth")
data class FaceAuthEntity(
    @PrimaryKey val userId: String,
    val embedding: String,
    val updatedAt: Long
)
