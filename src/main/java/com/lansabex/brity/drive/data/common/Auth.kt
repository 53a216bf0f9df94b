/*
 * Mutable login result: only tuid is required, and every other field starts as null.
 */
package com.lansabex.brity.drive.data.common

data class Auth(
    var tuid: String,
    var chip: String? = null,
    var status: String? = null,
    var extraLogin: ExtraLogin? = null,
    var statusCode: String? = null
)
