package com.prilario.telecom.appextensionslibrary.database.entities

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One stored setting (api_url, auth_token, user_id, ...): one row a key.
 */
@Entity(tableName = "settings")
data class AppSettings(
    @PrimaryKey val key: String,
    val value: String
)
