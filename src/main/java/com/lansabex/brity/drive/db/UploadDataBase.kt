/*
 * Provides one lazily built Room database for upload records through getInstance. The method
 * checks the shared INSTANCE both before and inside a class lock, so concurrent first callers
 * build it only once.
 */
package com.lansabex.brity.drive.db

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.upload.dao.UploadFileDao

abstract class UploadDataBase : RoomDatabase() {
    abstract fun getUploadDao(): UploadFileDao?

    companion object {
        var INSTANCE: com.lansabex.brity.drive.db.UploadDataBase? = null
        fun getInstance(context: Context): com.lansabex.brity.drive.db.UploadDataBase?  {
            try {
                if (INSTANCE == null) {
                    synchronized(UploadDataBase::class) {
                        // With destructive migration, tables are dropped and recreated when no
                        // migration path exists. Any build exception is printed, and the current
                        // INSTANCE, possibly null, is returned.
                        if (INSTANCE == null) INSTANCE = Room.databaseBuilder(
                            context.applicationContext,
                            com.lansabex.brity.drive.db.UploadDataBase::class.java, "KnoxDriveDatabase"
                        ).fallbackToDestructiveMigration()
                            .build()
                    }
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return INSTANCE
        }
    }
}
