/*
 * Holds one push notification setting whose id and configYn can be reassigned.
 */
package com.lansabex.brity.drive.data.notification

data class PushNotificationItem(
    var id: String = "",
    val configTarget: String,
    val configType: String,
    var configYn: String
)
