/*
 * Pairs a required objtId with an optional onpstId and is Serializable for Java serialization.
 */
package com.lansabex.brity.drive.data.copymove

import java.io.Serializable

data class CopyLinkRequest(
    val objtId: String,
    val onpstId: String?,
) : Serializable
