/*
 * Groups mutable, nullable credential, session, device and tenant strings with a passcode failure
 * counter and a useLetter flag.
 */
package com.lansabex.brity.drive.data.policy

data class PreferenceData(
    var pwd: String? = null, //password
    var passCode: String? = null,
    var passCodeFailedCount: Int = 0,
    var useLetter: Boolean = false,

    var token : String? = null,
    var id : String? = null,
    var sessionUserId : String? = null,

    var deviceId : String? = null,
    var ssoDeviceId : String? = null,
    var ssoTokenData : String? = null,
    var tenantId : String? = null
)
