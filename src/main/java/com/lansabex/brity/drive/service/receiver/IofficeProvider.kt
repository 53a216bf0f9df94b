/*
 * Exposes a content provider whose only real operation is getType, which returns plain string
 * values rather than MIME types, chosen by the path of the requested URI. The folder and global
 * file ids live in the companion object, where other code sets them and getType reads them. Both
 * ids share one lock. The server path returns an address that depends on ServerConfig.serverType,
 * which NetworkTargetChangeReceiver changes.
 */
package com.lansabex.brity.drive.service.receiver

import android.content.ContentProvider
import android.content.ContentValues
import android.content.UriMatcher
import android.database.Cursor
import android.net.Uri
import app.network.api.ServerConfig
import app.upload.progress.AppLogger
import com.lansabex.brity.drive.network.base.ServerType

class IofficeProvider : ContentProvider() {

    companion object {
        /**
         * Both backing values start as empty strings, so getType returns an empty string for these
         * paths until a setter has run.
         */
        private var resultFolderIdValue: String = ""
        private var resultGlobalFileIdValue: String = ""
        /**
         * Paths map to codes 1 to 4, and getType switches on these codes; any URI that does not
         * match gives NO_MATCH and falls to the null branch.
         */
        private val uriMatcher: UriMatcher =
            UriMatcher(UriMatcher.NO_MATCH).apply {
                addURI("com.samsung.sds.ioffice", "/file", 1)
                addURI("com.samsung.sds.ioffice", "/fileglobal", 2)
                addURI("com.samsung.sds.ioffice", "/folder", 3)
                addURI("com.samsung.sds.ioffice", "/server", 4)
            }

        /**
         * Guards reads and writes of both id properties, so a reader never sees a partially
         * published value from another thread.
         */
        private val lock = Any()

        var resultFolderId: String
            get() {
                synchronized(lock) {
                    return resultFolderIdValue
                }
            }
            set(value) {
                synchronized(lock) {
                    resultFolderIdValue = value
                }
            }

        var resultGlobalFileId: String
            get() {
                synchronized(lock) {
                    return resultGlobalFileIdValue
                }
            }
            set(value) {
                synchronized(lock) {
                    resultGlobalFileIdValue = value
                }
            }

        private val TAG = IofficeProvider::class.java.simpleName
    }

    /**
     * Needs no setup, because the results come from companion state that is filled in elsewhere.
     */
    override fun onCreate(): Boolean {
        return true
    }

    /**
     * The delete, insert, query and update methods do nothing: they report zero rows or return
     * null.
     */
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0

    /**
     * Example: a URI with the registered authority and path /folder matches code 3, so the current
     * resultFolderId is returned and logged.
     */
    override fun getType(uri: Uri): String? {
        AppLogger.info(TAG, "uri : $uri")
        val result = when (uriMatcher.match(uri)) {
            // The /file path is registered but always answers null.
            1 -> null
            2 -> resultGlobalFileId
            3 -> resultFolderId
            4 -> {
                // STAGING and DEV each have their own address; any other server type falls to the
                // default gateway address.
                when (ServerConfig.serverType) {
                    ServerType.STAGING -> "http://203.0.113.10"
                    ServerType.DEV -> "http://203.0.113.20"
                    else -> "http://gateway.example"
                }
            }
            else -> {
                null
            }
        }
        AppLogger.info(TAG, "result : $result")
        return result
    }
}
