/*
 * Mutable login options: mail and SMS flags, each with an optional target that defaults to null.
 */
package com.lansabex.brity.drive.data.common

data class ExtraLogin(
    var knoxmail: Boolean = false,
    var smsTarget: String? = null,
    var sms: Boolean = false,
    var mailTarget: String? = null,
)
