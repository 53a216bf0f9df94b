/*
 * Describes a folder with an optional ActionPolicy, ids, a name and an icon, plus two flags that
 * default to false.
 */
package com.lansabex.brity.drive.data.drive

import com.lansabex.brity.drive.data.policy.ActionPolicy
import java.io.Serializable

/**
 * Every parameter has a default, so DestFolder() builds an instance whose fields are all null or
 * false.
 */
data class DestFolder(
    val actionPolicy: ActionPolicy? = null,
    val hasAuth: Boolean = false,
    val icon: String? = null,
    val objtId: String? = null,
    val objtNm: String? = null,
    val onpstId: String? = null,
    val selected: Boolean = false,
) : Serializable
