/*
 * A ContentProvider used only for its onCreate hook, which sets up WorkManager with a custom
 * configuration as soon as the provider is created. The data methods do nothing: they return null
 * or 0 and never touch a database.
 */
package com.lansabex.brity.drive.service

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import java.util.concurrent.Executors

class MyWorkManagerInitializer : ContentProvider() {
    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    /**
     * Initializes WorkManager with INFO logging and a cached thread pool executor.
     */
    override fun onCreate(): Boolean {

        // INFO keeps WorkManager's own logging quieter than verbose. The cached pool creates
        // threads on demand and reuses idle ones for work.
        val myConfig = Configuration.Builder().apply {
            setMinimumLoggingLevel(Log.INFO)
            setExecutor(Executors.newCachedThreadPool())
        }

        // WorkManager.initialize may run only once per process; a second call throws
        // IllegalStateException.
        WorkManager.initialize(context!!, myConfig.build())

        return true
    }

    override fun query(
            uri: Uri,
            projection: Array<out String>?,
            selection: String?,
            selectionArgs: Array<out String>?,
            sortOrder: String?
    ): Cursor? {
        return null
    }

    override fun update(
            uri: Uri,
            values: ContentValues?,
            selection: String?,
            selectionArgs: Array<out String>?
    ): Int {
        return 0
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        return 0
    }

    override fun getType(uri: Uri): String? {
        return null
    }
}
