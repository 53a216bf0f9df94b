/*
 * Pairs an optional DriveExtraRequest with an optional list of request targets.
 */
package com.lansabex.brity.drive.data.common

import com.lansabex.brity.drive.data.lock.DriveExtraRequest

data class DriveRequest(
    val req: DriveExtraRequest?,
    val reqTgt: ArrayList<DriveRequestTarget>?
)
