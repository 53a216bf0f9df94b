/*
 * Wraps one CreateApproverUseYnData value with a message and an integer result code.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model

data class CreateApproveUseYnResponse(
    val data: CreateApproverUseYnData,
    val message: String,
    val resultCode: Int
)
