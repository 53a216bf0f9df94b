/*
 * Same three boolean flags as U20VIEW, held for the U40COPY entry.
 */
package com.lansabex.brity.drive.data.shareConfig

data class U40COPY(
    val FILE: Boolean,
    val FOLDER: Boolean,
    val canShareManage: Boolean
)
