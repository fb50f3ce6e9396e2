/*
 * Removes the notification channel with the fixed id FirebaseNotificationService. It reports that
 * migration is needed only when the SDK version is at least 26 and that channel is present.
 */
package com.melrolio.android.melrolio.preferences

import android.annotation.SuppressLint
import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.melrolio.android.melrolio.store2.BuildConfigStore

/**
 * NotificationChannelUpgrade deletes the FirebaseNotificationService notification channel
 * when it exists
 */
class NotificationChannelUpgrade(
    private val context: Context,
    private val buildConfigStore: BuildConfigStore
) : Upgrade {
    /**
     * Lazy, so the compat manager is created only on first use, not when the class is constructed.
     */
    private val notificationManager: NotificationManagerCompat by lazy { NotificationManagerCompat.from(context) }
    private val upgradeName = "NotificationChannelUpgrade"

    override val name: String
        get() = upgradeName

    @SuppressLint("NewApi")
    override fun migrate() {
        notificationManager.deleteNotificationChannel(
            "FirebaseNotificationService"
        )
    }

    // Notification channels only exist from API level 26
    @SuppressLint("NewApi")
    override fun needsMigration(): Boolean {
        // The SDK check comes first, so the channel lookup is skipped on versions below 26.
        return buildConfigStore.buildConfig.sdkVersion >= 26
                && notificationManager.getNotificationChannel("FirebaseNotificationService") != null
    }
}
