/*
 * Wraps the returned DriveItem entries in one mutable, non-null ArrayList.
 */
package com.lansabex.brity.drive.data.common

data class PathResponse(
    val list: ArrayList<DriveItem>
)
