/*
 * Wraps the single codeId string carried inside a VerifyFindPwdOtp response.
 */
package com.lansabex.brity.drive.data.verifyFinPwdOTP

data class Data(
    val codeId: String
)
