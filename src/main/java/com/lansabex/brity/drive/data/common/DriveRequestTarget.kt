/*
 * Names one object for a request; if tenantId is omitted, it is read from the current user, and
 * construction throws when either is null.
 */
package com.lansabex.brity.drive.data.common

import app.auth.TokenHolder

data class DriveRequestTarget(
    val reqId: String,
    val objtId: String,
    val objtNm: String,
    val objtSectCd: String,
    val fileVerSno: Int = 0,
    val tenantId: String = TokenHolder.getUser()?.tenantId!!
)
