/*
 * Carries one push notification setting without an id; only configYn is mutable.
 */
package com.lansabex.brity.drive.data.notification

data class PushNotificationRequest (

    val configTarget: String,


    val configType: String,

    var configYn: String

)
