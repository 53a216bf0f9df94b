/*
 * Wraps one Data payload with a text message and integer result code.
 */
package com.lansabex.brity.drive.data.findPwd

data class SendOtpFindPwd(
    val data: Data,
    val message: String,
    val resultCode: Int
)
