/*
 * Wraps one CreateIconVisibleData with a message and an integer resultCode.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model.isCreateIconVisible

data class CreateIconVisibleResponse(
    val data: CreateIconVisibleData,
    val message: String,
    val resultCode: Int
)
