/*
 * Runs the periodic lockout work that the app enqueues at start, and checks that it posts an
 * update notification when the server locks this version within a week. The test finds the unique
 * work, listens on the WorkManager processor for its end, and starts it directly instead of
 * waiting for its schedule. It then polls while idling the main looper until the work has ended.
 * After that it checks the notification's title, its channel and the VIEW intent it opens.
 */
package com.melrolio.android.melrolio.notifications

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import com.melrolio.android.melrolio.AppStartRunner
import com.melrolio.android.melrolio.R
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.util.concurrent.atomic.AtomicBoolean

/** The weekly lockout check that DMSApplication schedules on WorkManager when it starts. */
@RunWith(AppStartRunner::class)
class LockoutWorkTest {

    @Test
    fun whenTheServerLocksThisVersionWithinAWeekTheWeeklyCheckPostsTheUpdateNotification() {
        // The application that the runner started, which enqueued the work.
        val app = RuntimeEnvironment.getApplication()
        val notifications = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // WorkManager runs the work scheduled at the start once its constraint (a network) is met: here, now.
        val workManager = WorkManager.getInstance(app) as WorkManagerImpl
        // Looked up by its unique work name; single() fails if the work was enqueued zero times or
        // more than once.
        val work = workManager.getWorkInfosForUniqueWork("LockoutWorkManager").get().single()
        val ended = AtomicBoolean()
        // The listener is added before startWork so that an early end cannot be missed; it matches
        // the work by its id string.
        workManager.processor.addExecutionListener { id, _ -> if (id == work.id.toString()) ended.set(true) }
        // Starting the work directly runs it now instead of at its next period.
        workManager.startWork(work.id.toString())
        // Fails after 20 seconds rather than hanging if the work never ends.
        val deadline = System.currentTimeMillis() + 20_000
        while (!ended.get()) {
            check(System.currentTimeMillis() < deadline) { "the lockout work did not run" }
            // Runs the main looper's pending tasks, which the work may post to, between the short
            // sleeps.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // A periodic work waits for its next period.
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(work.id).get().state)

        // Exactly one notification, so the work posted only the lockout warning.
        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.lockout_notification_content_title), shadowOf(notification).contentTitle)
        // The notification's channel must exist, since on newer Android a notification on a
        // missing channel is not shown.
        assertTrue(notifications.notificationChannels.any { (it as NotificationChannel).id == notification.channelId })
        // savedIntent is the intent inside the notification's PendingIntent.
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        // The tap opens the app's store page.
        assertEquals("http://play.google.com/store/apps/details?id=com.melrolio.android.melrolio", open.dataString)
    }

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun serverUp() {
            // The lockout is set in @BeforeClass, before any test runs, so the work reads it when
            // it calls the server.
            server = StandInServer.start(StandInServer.DEFAULT_PORT)
            // The server locks this version (versionCode 54269) in three days.
            server.setAppLockout(54270, System.currentTimeMillis() / 1000 + 3 * 24 * 3600)
        }

        @AfterClass @JvmStatic
        fun serverDown() = server.stop()
    }
}
