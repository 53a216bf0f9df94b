/*
 * Upload metadata with a description, a file name, and the file size kept as text.
 */
package com.lansabex.brity.drive.data.upload

data class UploadDriveMetaData(
    val descContent: String,
    val fileSize: String,
    val localFileName: String
)
