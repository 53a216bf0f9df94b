/*
 * Keeps one process-wide NotificationData in a mutable singleton field, null until a caller sets
 * it.
 */
package app.media.files

import com.lansabex.brity.drive.data.notification.NotificationData

object NotificationHolder {
    var notificationData: NotificationData? = null
}
