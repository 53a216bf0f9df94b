/*
 * Describes one path entry, where every field is an optional string defaulting to null.
 */
package com.lansabex.brity.drive.data.common

/**
 * Because all parameters have defaults, the no-argument constructor and partially filled instances
 * are both valid.
 */
data class PathInfoData (
    val browserPathId: String? = null,
    val explorerPathNm: String? = null,
    val fileVerSno: String? = null,
    val maxAuthCd: String? = null,
    val objtId: String? = null,
    val onpstId: String? = null,
    val verClbyStoreSno: String? = null
    )
