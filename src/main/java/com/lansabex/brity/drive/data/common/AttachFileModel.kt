/*
 * Describes one attached file; all fields may be null, and the size defaults to 0.
 */
package com.lansabex.brity.drive.data.common

import android.net.Uri

data class AttachFileModel(
    val fileName: String? = null,
    val fileSize: Long? = 0,
    val filePath: String? = null,
    val fileUri: Uri? = null
)
