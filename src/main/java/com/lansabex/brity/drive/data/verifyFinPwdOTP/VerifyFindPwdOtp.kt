/*
 * Pairs a result code and message with a nested Data holding the codeId.
 */
package com.lansabex.brity.drive.data.verifyFinPwdOTP

data class VerifyFindPwdOtp(
    val data: Data,
    val message: String,
    val resultCode: Int
)
