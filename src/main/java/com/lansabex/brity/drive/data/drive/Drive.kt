/*
 * Describes one drive object as a Serializable data class, so whole instances can be passed
 * wherever Java serialization is used.
 */
package com.lansabex.brity.drive.data.drive

import java.io.Serializable

/**
 * Every field defaults to null, so an empty instance is valid; only the first four can be
 * reassigned after construction.
 */
data class Drive(
    var objtId: String? = null,
    var objtNm: String? = null,
    var shareRootMrkNm: String? = null,
    var objtSectCd: String? = null,
    val onpstFolderId: String? = null,
    val objtDelCd: String? = null,
    val objtStatChgDt: String? = null,
    val onpstId: String? = null,
    val onpstSectCd: String? = null,
    val pathVal: String? = null,
    val pathValNm: String? = null
): Serializable
