package com.lansabex.brity.drive.data.common

/**
 * Requested data for cancel api.
 * [reqPrcsType] is necessarily required.
 **/
data class CancelRequest(
    val reqPrcsType: String,
    val reqPrcsList: ArrayList<String>,
    val reqTgt: ArrayList<DriveRequestTarget>? = null
)
