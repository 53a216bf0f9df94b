/*
 * Wraps a mutable list of DriveItem with a total count; both may be null.
 */
package com.lansabex.brity.drive.data.common

data class DriveItems(
    val total: Int?,
    val list: MutableList<DriveItem>?,
)
