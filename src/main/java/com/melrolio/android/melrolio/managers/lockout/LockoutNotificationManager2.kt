/*
 * Builds and posts a lockout notification that opens the app's Play Store listing when tapped.
 * Both public methods share one path: the first BuildConfig from the store becomes a store URL,
 * then a PendingIntent, then a built notification. That notification is posted after its channel
 * is ensured.
 */
package com.melrolio.android.melrolio.managers.lockout

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.store2.BuildConfig
import com.melrolio.android.melrolio.store2.BuildConfigStore
import io.reactivex.Completable
import io.reactivex.functions.Function

internal class LockoutNotificationManager2(
        buildConfigStore: BuildConfigStore,
        private val context: Context,
        private val notificationManagerCompat: NotificationManagerCompat
) : LockoutNotificationManager {
    /**
     * A cold Single that takes only the store's first emission on each subscription, and errors if
     * the stream completes empty. Nothing runs until a returned Completable is subscribed.
     */
    private val playStoreUrl = buildConfigStore.observe()
            .map(PlayStoreUrlMapper)
            .firstOrError()

    /**
     * Both thresholds post the identical notification with the same tag and id, so a later one
     * replaces an earlier one still showing.
     */
    override fun showLessThanTwoWeeksNotification(): Completable = showLockoutNotification()
    override fun showLessThanOneWeekNotification(): Completable = showLockoutNotification()

    // Posts a notification that opens the app's Play Store page when tapped.
    private fun showLockoutNotification(): Completable {
        // Posting happens as a side effect in doOnSuccess, and ignoreElement drops the
        // Notification, so callers see only completion or the store's error.
        return playStoreUrl
                .map { url ->
                    val intent = Intent(Intent.ACTION_VIEW)
                        .apply {
                            data = Uri.parse(url)
                        }

                    PendingIntent.getActivity(context, 0, intent, 0)
                }
                .map { playStoreIntent ->
                    NotificationCompat.Builder(context, "LockoutNotificationChannel")
                        .setSmallIcon(R.drawable.ic_launcher_foreground)
                        .setContentTitle(context.getString(R.string.lockout_notification_content_title))
                        .setContentText(context.getString(R.string.lockout_notification_content_text))
                        .setPriority(0)
                        .setContentIntent(playStoreIntent)
                        .setAutoCancel(true)
                        .build()
                }
                .doOnSuccess(::notify)
                .ignoreElement()
    }

    /**
     * Creates the channel before every post, so it exists even the first time. The channel id must
     * match the one passed to the builder.
     */
    private fun notify(notification: Notification) {
        // From Android O a notification shows only on a channel that exists: create it (a no-op once it does).
        notificationManagerCompat.createNotificationChannel(NotificationChannelCompat.Builder("LockoutNotificationChannel", NotificationManagerCompat.IMPORTANCE_DEFAULT)
            .setName(context.getString(R.string.global_app_name)).build())
        // With a fixed tag and id 1, each post replaces any lockout notification still showing
        // instead of stacking another.
        notificationManagerCompat.notify("LockoutNotificationManager", 1, notification)
    }

    /**
     * An Rx Function so that map can take the object directly. For example, applicationId
     * com.example.app yields a URL ending in details?id=com.example.app.
     */
    private object PlayStoreUrlMapper : Function<BuildConfig, String> {
        override fun apply(buildConfigStore: BuildConfig): String {
            return "http://play.google.com/store/apps/details?id=${buildConfigStore.applicationId}"
        }
    }
}
