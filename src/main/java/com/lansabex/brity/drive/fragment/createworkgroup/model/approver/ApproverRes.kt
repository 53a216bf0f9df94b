/*
 * Wraps a list of ApproverData with a message and an integer resultCode.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model.approver

data class ApproverRes(
    val data: List<ApproverData>,
    val message: String,
    val resultCode: Int
)
