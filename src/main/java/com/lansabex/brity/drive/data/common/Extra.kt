/*
 * Bundles optional extras for a drive item, such as path values, sort text, children and a lock
 * request; only viewableOnMobile must be given.
 */
package com.lansabex.brity.drive.data.common

import com.lansabex.brity.drive.data.lock.DriveExtraRequest
import java.io.Serializable

data class Extra(
    val pathVals: List<PathVal>? = null,
    val sortValues: String? = null,
    val viewableOnMobile: Boolean,
    val children: Children? = null,
    val req: DriveExtraRequest? = null,
) : Serializable
