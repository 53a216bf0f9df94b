/*
 * Wraps one CreateWrkGpResData with a message and an integer resultCode.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model.createWorkGroup

data class CreateWrkGrpResponse(
    val data: CreateWrkGpResData,
    val message: String,
    val resultCode: Int
)
