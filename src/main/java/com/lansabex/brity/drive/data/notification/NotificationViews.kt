/*
 * Wraps a list of notification views in one object.
 */
package com.lansabex.brity.drive.data.notification

data class NotificationViews(
    val notificationViews: List<NotificationView>
)
