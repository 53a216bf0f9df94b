/*
 * Carries file and folder counts, either of which may be null, plus a total size defaulting to
 * zero; it is Java-serializable.
 */
package com.lansabex.brity.drive.data.common

import java.io.Serializable

data class DriveItemSize(
    val fileCnt: Int?,
    val folderCnt: Int?,
    val totalSize: Long = 0L
) : Serializable
