/*
 * Pairs drive items with a total count; either may be null.
 */
package com.lansabex.brity.drive.data.common

data class SearchResult(
    val list: List<DriveItem>?,
    val total: Int?
)
