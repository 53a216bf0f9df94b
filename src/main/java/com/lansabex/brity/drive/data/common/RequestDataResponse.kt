/*
 * Bundles one request with its detail, targets and target users.
 */
package com.lansabex.brity.drive.data.common

data class RequestDataResponse(
    val req: Req,
    val reqDtl: ReqDtl,
    val reqTgt: ArrayList<DriveRequestTarget>,
    val reqTgtUser: ArrayList<ReqTgtUser>
)
