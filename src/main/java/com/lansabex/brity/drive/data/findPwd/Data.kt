/*
 * An immutable record where only userLoginId is non-null; expirationTime defaults to 0.
 */
package com.lansabex.brity.drive.data.findPwd

data class Data(
    val codeId: String?,
    val expirationTime: Int = 0,
    val userIfMsg: String?,
    val userIfNm: String?,
    val userIfYN: String?,
    val userLoginId: String
)
