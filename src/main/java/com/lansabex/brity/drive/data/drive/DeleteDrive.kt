/*
 * Holds three non-null String ids, objtId, onpstId and onpstFolderId, without checking their
 * contents.
 */
package com.lansabex.brity.drive.data.drive

data class DeleteDrive(
    val objtId: String,
    val onpstId: String,
    val onpstFolderId: String,
)
