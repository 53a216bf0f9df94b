/*
 * A serializable pair where reqId can be reassigned and sancIfVal cannot.
 */
package com.lansabex.brity.drive.data.lock

import java.io.Serializable

data class DriveExtraRequest(
    var reqId: String?,
    val sancIfVal: String?
) : Serializable
