/*
 * Carries a plain string in data, with a message and an integer result code.
 */
package com.lansabex.brity.drive.fragment.createworkgroup.model

data class RequestSystem(
    val data: String,
    val message: String,
    val resultCode: Int
)
