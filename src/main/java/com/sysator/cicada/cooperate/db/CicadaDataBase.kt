/*
 * Room database of upload records stored in file_upload.db, built once behind a lock and then
 * reused. The schema is at version 3: step migrations add projectId and then fileSize to
 * file_upload_name. A database on any version without a migration path is rebuilt empty.
 */
package com.sysator.cicada.cooperate.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

@Database(entities = [FileUploadRecord::class], version = 3)
abstract class CicadaDataBase : RoomDatabase() {
    abstract fun fileUploadDao(): FileUploadDao

    companion object {
        private var INSTANCE: CicadaDataBase? = null

        val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE file_upload_name ADD COLUMN projectId TEXT")
            }
        }

        val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE file_upload_name ADD COLUMN fileSize TEXT")
            }
        }

        private val sLock: Any = Any()

        /**
         * The lock makes concurrent first calls build only one instance; the application context
         * keeps the singleton from holding a shorter-lived context.
         */
        fun getInstance(context: Context): CicadaDataBase? = synchronized(sLock) {
            if (INSTANCE == null) {
                INSTANCE =
                        Room.databaseBuilder(context.applicationContext,
                                CicadaDataBase::class.java, "file_upload.db")
                                .addMigrations(MIGRATION_1_2)
                                .addMigrations(MIGRATION_2_3)
                                .fallbackToDestructiveMigration()
                                .build()
            }
            return INSTANCE
        }
    }
}
