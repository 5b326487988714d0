/*
 * Registers the seven entity classes with Room and hands out one shared database per process
 * through getDatabase, using double-checked locking on the companion object. Every AppRepository
 * goes through this path, so all of them share the same database and DAO.
 */
package com.prilario.telecom.appextensionslibrary.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.prilario.telecom.appextensionslibrary.database.entities.AppSettings
import com.prilario.telecom.appextensionslibrary.database.entities.Event
import com.prilario.telecom.appextensionslibrary.database.entities.FaceAuthEntity
import com.prilario.telecom.appextensionslibrary.database.entities.FloorChangeEventEntity
import com.prilario.telecom.appextensionslibrary.database.entities.FloorConfigEntity
import com.prilario.telecom.appextensionslibrary.database.entities.LocationEntity
import com.prilario.telecom.appextensionslibrary.database.entities.TaskEntity

@Database(
    entities = [
        TaskEntity::class,
        AppSettings::class,
        Event::class,
        FaceAuthEntity::class,
        LocationEntity::class,
        FloorConfigEntity::class,
        FloorChangeEventEntity::class
    ],
    version = 14, exportSchema = false)
/**
 * Schemas are not exported, and the builder falls back to destructive migration. Changing an
 * entity therefore needs a raised version, and that upgrade drops and recreates every table,
 * losing all stored rows.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun appDao(): AppDao

    companion object {
        /**
         * Volatile makes a newly built instance visible to other threads, so they can skip the
         * lock once it is set.
         */
        @Volatile private var INSTANCE: AppDatabase? = null

        fun getDatabase(context: Context): AppDatabase {
            return INSTANCE ?: synchronized(this) {
                // A thread that waited for the lock takes the instance built meanwhile.
                // applicationContext keeps the database from holding on to an Activity.
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AppDatabase::class.java,
                    "app_database"
                ).fallbackToDestructiveMigration().build().also { INSTANCE = it }
            }
        }
    }
}
