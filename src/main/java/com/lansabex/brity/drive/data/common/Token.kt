/*
 * AppData subclass carrying Auth, User, a nullable Device and string fields; both fail counters
 * are strings, so comparing them numerically needs parsing first.
 */
package com.lansabex.brity.drive.data.common

data class Token(

    var encryptLoginData: String,
    var auth: Auth,
    var user: User,
    var device: Device?,

    val code: String,
    val langCd: String,
    val email: String,
    val useYn: String,
    var maxLoginFailCount: String,
    var userFailCnt: String
) : AppData()
