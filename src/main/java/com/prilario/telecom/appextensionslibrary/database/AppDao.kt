/*
 * Declares the Room data-access interface for seven tables: tasks, settings, events, face_auth,
 * locations, floor_config and floor_change_history. Room generates the implementation, which
 * AppDatabase exposes through appDao() and AppRepository forwards call for call. Every method is a
 * suspend function, so callers need a coroutine, and Room runs the SQL off the caller's thread.
 * Inserts use REPLACE, so writing a row whose primary key already exists overwrites that row
 * instead of failing.
 */
package com.prilario.telecom.appextensionslibrary.database

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.prilario.telecom.appextensionslibrary.database.entities.AppSettings
import com.prilario.telecom.appextensionslibrary.database.entities.Event
import com.prilario.telecom.appextensionslibrary.database.entities.FaceAuthEntity
import com.prilario.telecom.appextensionslibrary.database.entities.FloorChangeEventEntity
import com.prilario.telecom.appextensionslibrary.database.entities.FloorConfigEntity
import com.prilario.telecom.appextensionslibrary.database.entities.LocationEntity
import com.prilario.telecom.appextensionslibrary.database.entities.TaskEntity

@Dao
interface AppDao {

    // Tasks

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTasks(tasks: List<TaskEntity>)

    /**
     * Sorted by time ascending, so the earliest task comes first; an empty table yields an empty
     * list, not null.
     */
    @Query("SELECT * FROM tasks ORDER BY time ASC")
    suspend fun getAllTasks(): List<TaskEntity>

    /**
     * Returns null when no task has this id.
     */
    @Query("SELECT * FROM tasks WHERE id = :taskId LIMIT 1")
    suspend fun getTaskById(taskId: Int): TaskEntity?

    @Query("DELETE FROM tasks WHERE id = :taskId")
    suspend fun deleteTaskById(taskId: Int)

    /**
     * Removes every task row but keeps the table itself.
     */
    @Query("DELETE FROM tasks")
    suspend fun clearTasks()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTask(task: TaskEntity)

    // Settings

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertSetting(setting: AppSettings)

    /**
     * key is wrapped in backticks because KEY is an SQL keyword, and the query would not parse
     * without the quoting.
     */
    @Query("SELECT * FROM settings WHERE `key` = :key LIMIT 1")
    suspend fun getSetting(key: String): AppSettings?

    @Query("DELETE FROM settings WHERE `key` = :key")
    suspend fun deleteSetting(key: String)


    @Query("DELETE FROM settings")
    suspend fun clearAllSettings()


    // Events
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertEvent(event: Event)

    /**
     * Newest events first.
     */
    @Query("SELECT * FROM events ORDER BY timestamp DESC")
    suspend fun getAllEvents(): List<Event>

    /**
     * Room finds the row to delete by the entity's primary key and ignores its other fields; if no
     * row matches, nothing happens.
     */
    @Delete
    suspend fun deleteEvent(event: Event)

    @Query("DELETE FROM events")
    suspend fun clearEvents()

    // FaceAuth
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFaceAuth(faceAuth: FaceAuthEntity)

    /**
     * This query has no LIMIT; if several rows matched, Room would return the first one, and it
     * returns null when none does.
     */
    @Query("SELECT * FROM face_auth WHERE userId = :userId")
    suspend fun getFaceAuth(userId: String): FaceAuthEntity?

    @Query("DELETE FROM face_auth WHERE userId = :userId")
    suspend fun deleteFaceAuth(userId: String)

    @Query("DELETE FROM face_auth")
    suspend fun deleteAllFaceAuth()

    // LocationEntity

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocation(location: LocationEntity)

    @Query("SELECT * FROM locations ORDER BY timestamp DESC")
    suspend fun getAllLocations(): List<LocationEntity>

    @Delete
    suspend fun deleteLocation(location: LocationEntity)

    @Query("DELETE FROM locations")
    suspend fun clearAllLocations()


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFloorConfig(config: FloorConfigEntity)

    /**
     * Reads only the row with id 0, so a config saved under any other id is never returned here.
     */
    @Query("SELECT * FROM floor_config WHERE id = 0")
    suspend fun getFloorConfig(): FloorConfigEntity?

    // Таблица: история изменения этажа

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertFloorChangeEvent(event: FloorChangeEventEntity)

    /**
     * Newest first, like events and locations.
     */
    @Query("SELECT * FROM floor_change_history ORDER BY timestamp DESC")
    suspend fun getAllFloorChangeEvents(): List<FloorChangeEventEntity>

    @Delete
    suspend fun deleteFloorChangeEvent(event: FloorChangeEventEntity)

    @Query("DELETE FROM floor_change_history")
    suspend fun clearFloorChangeEvents()
}
