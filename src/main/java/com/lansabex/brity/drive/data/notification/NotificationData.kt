/*
 * Holds one nullable notification configuration type value.
 */
package com.lansabex.brity.drive.data.notification

data class NotificationData(
    val configType: String?
)
