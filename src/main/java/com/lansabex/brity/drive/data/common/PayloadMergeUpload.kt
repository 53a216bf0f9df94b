/*
 * Bundles the chunk strings, start and end offsets, file size and file id.
 */
package com.lansabex.brity.drive.data.common

data class PayloadMergeUpload(
    val chunkList: List<String>,
    val end: Long,
    val fileSize: Long,
    val phyFileId: String,
    val start: Long
)
