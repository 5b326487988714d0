/*
 * Wraps AppDao in a plain class whose methods forward one-to-one to the DAO. It adds only two
 * things: building AppSettings from a key and a value, and a whole-database wipe. Building one is
 * cheap after the first time, since it reuses the process-wide database from
 * AppDatabase.getDatabase. All methods are suspend and must be called from a coroutine.
 */
package com.prilario.telecom.appextensionslibrary.database

import android.content.Context
import com.prilario.telecom.appextensionslibrary.database.entities.AppSettings
import com.prilario.telecom.appextensionslibrary.database.entities.Event
import com.prilario.telecom.appextensionslibrary.database.entities.FaceAuthEntity
import com.prilario.telecom.appextensionslibrary.database.entities.FloorChangeEventEntity
import com.prilario.telecom.appextensionslibrary.database.entities.FloorConfigEntity
import com.prilario.telecom.appextensionslibrary.database.entities.LocationEntity
import com.prilario.telecom.appextensionslibrary.database.entities.TaskEntity

class AppRepository(context: Context) {

    /**
     * The context is used only to build the database on first use, and getDatabase swaps it for
     * the application context.
     */
    private val db = AppDatabase.getDatabase(context)
    private val appDao: AppDao = db.appDao()

    // FaceAuth
    suspend fun saveFaceAuth(faceAuth: FaceAuthEntity) = appDao.insertFaceAuth(faceAuth)
    suspend fun getFaceAuth(userId: String): FaceAuthEntity? = appDao.getFaceAuth(userId)
    suspend fun deleteFaceAuth(userId: String) = appDao.deleteFaceAuth(userId)
    suspend fun deleteAllFaceAuth() = appDao.deleteAllFaceAuth()

    // Tasks
    suspend fun saveTasks(tasks: List<TaskEntity>) = appDao.insertTasks(tasks)
    /**
     * Earliest task first, as ordered by the DAO query.
     */
    suspend fun getAllTasks(): List<TaskEntity> = appDao.getAllTasks()
    suspend fun getTaskById(id: Int): TaskEntity? = appDao.getTaskById(id)
    suspend fun deleteTaskById(id: Int) = appDao.deleteTaskById(id)
    suspend fun clearTasks() = appDao.clearTasks()

    // Settings
    suspend fun saveSetting(key: String, value: String) {
        // Goes through a REPLACE insert, so a row that collides on the settings table's primary
        // key is overwritten.
        appDao.insertSetting(AppSettings(key, value))
    }

    suspend fun getSetting(key: String): AppSettings? = appDao.getSetting(key)
    suspend fun deleteSetting(key: String) = appDao.deleteSetting(key)
    suspend fun clearAllSettings() = appDao.clearAllSettings()

    // Events
    suspend fun saveEvent(event: Event) = appDao.insertEvent(event)
    suspend fun getAllEvents(): List<Event> = appDao.getAllEvents()
    suspend fun deleteEvent(event: Event) = appDao.deleteEvent(event)
    suspend fun clearEvents() = appDao.clearEvents()

    // === LocationEntity ===

    suspend fun saveLocation(location: LocationEntity) {
        appDao.insertLocation(location)
    }

    suspend fun getAllLocations(): List<LocationEntity> {
        return appDao.getAllLocations()
    }

    suspend fun deleteLocation(location: LocationEntity) {
        appDao.deleteLocation(location)
    }

    suspend fun clearAllLocations() {
        appDao.clearAllLocations()
    }

    /// === FloorConfigEntity ===
    suspend fun saveFloorConfig(config: FloorConfigEntity) = appDao.insertFloorConfig(config)

    /**
     * Stays null until a config with id 0 has been saved.
     */
    suspend fun getFloorConfig(): FloorConfigEntity? = appDao.getFloorConfig()

    /// === FloorChangeEventEntity ===

    suspend fun saveFloorChangeEvent(event: FloorChangeEventEntity) = appDao.insertFloorChangeEvent(event)

    suspend fun getAllFloorChangeEvents(): List<FloorChangeEventEntity> = appDao.getAllFloorChangeEvents()

    suspend fun deleteFloorChangeEvent(event: FloorChangeEventEntity) = appDao.deleteFloorChangeEvent(event)

    suspend fun clearFloorChangeEvents() = appDao.clearFloorChangeEvents()

    // === Очистка всей базы ===
    suspend fun clearDatabase() {
        // clearAllTables empties every table registered in AppDatabase but keeps the schema. Room
        // asserts that this call is not on the main thread, and this suspend wrapper does not
        // switch dispatchers, so the caller must already be on a background dispatcher.
        db.clearAllTables()
    }
}
