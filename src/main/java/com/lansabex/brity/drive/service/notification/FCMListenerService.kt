/*
 * Receives push tokens and messages, and turns incoming messages into tappable notifications that
 * open the dashboard. A new token is passed to registration only if it differs, ignoring case,
 * from the one stored under grid in the main preferences. A message with a data payload is shown
 * in a text picked by device language; otherwise the body of a notification payload is shown. Each
 * shown notification gets its own random request code and a time-based id, so earlier ones stay in
 * the tray.
 */
package com.lansabex.brity.drive.service.notification

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.lansabex.brity.drive.R
import com.lansabex.brity.drive.activity.home.DashboardActivity
import com.lansabex.brity.drive.app.BaseApplication
import app.push.registration.PushRegistrar
import app.upload.progress.AppLogger
import app.security.storage.AppPreferences
import app.security.storage.SharedPrefs
import java.util.Locale
import java.util.Random

/**
 * Class to listen for the FCM token
 * and to listen for the messages sent from the
 * Firebase Cloud Messaging service
 *
 */

class FCMListenerService : FirebaseMessagingService() {


    /**
     * Called when a new FCM token is issued for this device
     */
    override fun onNewToken(token: String) {
        // The main preferences may still be null when this runs, so they are created here before
        // being read.
        if (AppPreferences.mainPrefs == null) {
            AppPreferences.mainPrefs = SharedPrefs(this, "Pref1", 0, true)
        }
        // If the token didn't change, then there's no point in triggering an upload.
        if (!token.equals(
                AppPreferences.mainPrefs!!.getString("grid", null),
                ignoreCase = true
            )
        ) {
            PushRegistrar.saveRegistration(this, token)
        }
        super.onNewToken(token)
    }

    /**
     * This method is triggered when the device receives the notification data
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        AppLogger.error(tag, "From: " + remoteMessage.getFrom())

        // Check if message contains a data payload.
        if (remoteMessage.getData().isNotEmpty()) {
            if (remoteMessage.getData().isNotEmpty()) {
                AppLogger.error(tag, "Message data payload: " + remoteMessage.getData())
            }
            // getLocalizedMessage is evaluated twice, once for the null check and again for the
            // body; both calls see the same locale and data.
            if (getLocalizedMessage(remoteMessage.getData()) != null) {
                showNotification(
                    getString(R.string.efssLight_title),
                    getLocalizedMessage(remoteMessage.getData())
                )// send notification to notification screen
            }
        } else if (remoteMessage.getNotification() != null) {
            AppLogger.error(
                tag,
                "Message Notification Body: " + remoteMessage.getNotification()!!.body
            )
            showNotification(
                getString(R.string.efssLight_title),
                remoteMessage.getNotification()!!.body
            )
        }
    }

    /**
     * Picks the data key by device language: Korean uses firstNotiMsg, Chinese fourthNotiMsg,
     * English secondNotiMsg, and any other language falls back to firstNotiMsg. For a device set
     * to fr, the result is data["firstNotiMsg"]; a missing key yields null, which the caller
     * treats as nothing to show.
     */
    private fun getLocalizedMessage(data: Map<String, String>): String? {
        try {
            val language = Locale.getDefault().language
            return if (language == Locale.KOREA.getLanguage() || language == Locale.KOREAN.getLanguage()) {
                data["firstNotiMsg"]
            } else if (language == Locale.CHINA.getLanguage() || language == Locale.CHINESE.getLanguage()) {
                data["fourthNotiMsg"]
            } else if (language == Locale.ENGLISH.language) {
                data["secondNotiMsg"]
            } else data["firstNotiMsg"]
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Method Prepares notification message and fires it to the Device Notification Bar
     *
     * @param messageTitle - Title of the notification message
     * @param messageBody  - Body of the notification message
     */
    private fun showNotification(messageTitle: String?, messageBody: String?) {

        val currentTimeMillis = System.currentTimeMillis()

        // Flags the application that a push arrived, even if the permission check below later
        // prevents posting.
        BaseApplication.notificationReceived = true

        val channelId: String? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            "channel_messaging_1"
        } else {
            null
        }
        val channelName = getString(R.string.efssLight_title)

        // On Android O and later the channel is created for every notification; re-creating a
        // channel with an existing id does not replace the user's settings for it.
        val notificationChannel = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel(
                "channel_messaging_1",
                channelName,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    NotificationManager.IMPORTANCE_MAX
                } else {
                    NotificationManager.IMPORTANCE_NONE
                }
            ).apply {
                description = null
                enableVibration(true) // Enable vibration for this channel
                lockscreenVisibility = Notification.VISIBILITY_PRIVATE
            }.also { channel ->
                (this.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).createNotificationChannel(
                    channel
                )
            }
        } else {
            null
        }


        val intent = Intent(this, DashboardActivity::class.java)
        // CLEAR_TOP removes activities above an existing DashboardActivity, and the launch is
        // marked with configType from_notification.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
        intent.putExtra("configType", "from_notification")
        val pendingIntent: PendingIntent
        // A random request code keeps each PendingIntent distinct, so FLAG_UPDATE_CURRENT does not
        // overwrite the intent of an earlier notification unless the codes collide.
        val randomNumber: Int = Random().nextInt()
        // From Android S a mutability flag is required, so the immutable flag is added there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                this, randomNumber, intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
        } else {
            pendingIntent = PendingIntent.getActivity(
                this, randomNumber, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        }

        val notification =
            NotificationCompat.Builder(this, channelId ?: "").apply {
                setContentTitle(messageTitle)
                setContentText(messageBody)
                setSmallIcon(R.drawable.ic_app_notification)
                setPriority(NotificationCompat.PRIORITY_DEFAULT)
                setContentIntent(pendingIntent)
                setAutoCancel(true)
            }.build()
        val mNotificationManager = NotificationManagerCompat.from(applicationContext)

        // Without POST_NOTIFICATIONS granted, the notification is built but silently dropped.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.POST_NOTIFICATIONS
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        // The id is the receive time in milliseconds truncated to Int, so messages received at
        // different times give separate notifications rather than replacing one another.
        val notificationId = currentTimeMillis.toInt()
        mNotificationManager.notify(notificationId, notification)
    }

    /**
     * Called when some messages sent to the
     * FCM service were deleted.
     */
    override fun onDeletedMessages() {
        // Only logs; deleted messages are not recovered.
        AppLogger.debug(tag, "Deleted messages on server: $this")
    }

    /**
     * Called when an error happened
     * while sending an upstream message
     */
    override fun onSendError(error: String, e: Exception) {
        AppLogger.debug(tag, "Send error: $error , $e")
        super.onSendError(error, e)
    }

    companion object {

        /**
         * Log tag for this class
         */
        val tag: String = FCMListenerService::class.java.simpleName
    }
}
