/*
 * Describes one notification with its message, timestamps, move target, category and stacked
 * notification ids.
 */
package com.lansabex.brity.drive.data.notification

data class NotificationView(
    val additionalMessage: String?,
    var clickReadTimestamp: Long,
    val createdTimestamp: Long,
    val message: String,
    val moveTargetId: String,
    val moveTargetType: String,
    val notificationType: String,
    val notificationCategory : String,
    val stackedNotificationIds: List<String>
)
