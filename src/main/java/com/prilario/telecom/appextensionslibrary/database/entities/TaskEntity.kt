/*
 * Maps a Room row of the tasks table, keyed by id; dateStart is stored in the column named time.
 */
package com.prilario.telecom.appextensionslibrary.database.entities

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tasks")
data class TaskEntity(
    @PrimaryKey val id: Int,
    val description: String,
    @ColumnInfo(name = "time") val dateStart: String,
    val dateEnd: Long
)
