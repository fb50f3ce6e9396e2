/*
 * Turns incoming Firebase Cloud Messaging pushes into system notifications and stores refreshed
 * registration tokens. onMessageReceived hands messages that carry a notification payload to
 * showRemoteNotification. That method builds a tappable notification whose content intent opens
 * DeepLinkActivity with the message's deepLink data value. showNotification then makes sure the
 * channel exists on Android O and later and posts the notification under a fixed tag.
 */
package com.melrolio.android.melrolio.notifications

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.managers.settings.SettingsManager
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.routing.DeepLinkActivity
import java.util.Random
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.android.closestDI
import org.kodein.di.instance

class NotificationService : FirebaseMessagingService(), DIAware {

    /**
     * Resolves the container from the nearest Android context; the instance() delegates below read
     * from it.
     */
    override val di: DI by closestDI()

    /**
     * Lazy, so applicationContext is read only after the service is attached.
     */
    private val notificationManager: NotificationManagerCompat by lazy {  NotificationManagerCompat.from(applicationContext) }
    private val buildConfigStore: BuildConfigStore by instance()


    @SuppressLint("NewApi")
    private fun showNotification(notification: Notification){
        // Notification channels exist from Android O on
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            // This runs before every post; the SDK check guards NotificationChannel, which needs
            // API 26, and that is what the NewApi suppression relies on.
            createChannel(notificationManager, CHANNEL_ID, getAppName(), NotificationManager.IMPORTANCE_HIGH)
        // A fresh random id per post keeps a new notification from replacing an earlier one under
        // the same tag.
        notificationManager.notify(CHANNEL_TAG, randomId(), notification)
    }

    private val settingsManager: SettingsManager by instance()

    private fun showRemoteNotification(remoteMessage: RemoteMessage, remoteNotification: RemoteMessage.Notification) {
        val notificationBuilder = NotificationCompat.Builder(applicationContext, CHANNEL_ID).apply {
            setContentTitle(remoteNotification.title)
            setContentText(remoteNotification.body)
            setSmallIcon(R.drawable.ic_melrolio)
            setContentIntent(createPendingIntent(remoteMessage))
            // Priority decides heads-up display only before Android O; from O on, the channel's
            // importance applies.
            priority = NotificationCompat.PRIORITY_MAX
            setAutoCancel(true)
        }.build()

        showNotification(notificationBuilder)
    }

    private fun createChannel(
        notificationManager: NotificationManagerCompat,
        channelId: String,
        category: CharSequence,
        importance: Int
    ) {
        val channel = NotificationChannel(channelId, category, importance)
        notificationManager.createNotificationChannel(channel)
    }


    private fun getAppName(): String {
        return applicationContext.getString(R.string.global_app_name)
    }

    private fun randomId(): Int {
        val r = Random()
        return r.nextInt()
    }

    private fun createPendingIntent(message: RemoteMessage): PendingIntent {
        val intent = Intent(this, DeepLinkActivity::class.java).apply {
            // Null when the data payload has no deepLink entry.
            putExtra(KEY_DEEP_LINK, message.data["deepLink"])
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        // A random request code keeps each PendingIntent distinct, because intents that differ
        // only in their extras would otherwise match and share one deep link.
        return PendingIntent.getActivity(applicationContext, randomId(), intent, 0)
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        // Data-only messages post nothing here.
        remoteMessage.notification?.let {
            showRemoteNotification(remoteMessage, it)
        }
    }

    override fun onNewToken(fcmToken: String) {
        super.onNewToken(fcmToken)

        com.toxicbakery.logging.Arbor.v("FCM - New token generated")

        settingsManager.setDeviceRegistrationKey(fcmToken)
    }

    companion object {
        /**
         * Serves as both the created channel's id and the builder's channel, so posts land on that
         * channel.
         */
        const val CHANNEL_ID = "DST Notifications"
        const val CHANNEL_TAG = "DstNotificationsChannel"
        const val KEY_DEEP_LINK = "EXTRA_DEEP_LINK"
    }
}
