package com.melrolio.android.melrolio.notifications

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.managers.lockout.LockoutScheduler
import java.util.concurrent.atomic.AtomicBoolean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = NotifyTestApp::class)
class LockoutWorkTest {

    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication() as NotifyTestApp
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
    private val nowSeconds get() = System.currentTimeMillis() / 1000

    @Before
    fun setUp() {
        // This test's application gets its own WorkManager (WorkManager keeps the first one it made in a static).
        WorkManagerImpl.setDelegate(app.workManagerConfiguration.let { WorkManagerImpl(app, it, WorkManagerTaskExecutor(it.taskExecutor)) })
        standIn = StandIn()
        NotifyTestApp.standIn = standIn
    }

    @After
    fun tearDown() {
        standIn.stop()
        WorkManagerImpl.setDelegate(null)
        NotifyTestApp.standIn = null
    }

    /**
     * Schedules the weekly check as DMSApplication does, then lets WorkManager run that work now (as it
     * would once its constraints are met) and waits for its end: a periodic work is enqueued again after a run.
     */
    private fun runTheWeeklyCheck() {
        app.di.direct.instance<LockoutScheduler>().schedule()
        val workManager = WorkManager.getInstance(app) as WorkManagerImpl
        val work = workManager.getWorkInfosForUniqueWork("LockoutWorkManager").get().single()
        assertTrue(work.tags.contains("LockoutWorkManager"))
        val ended = AtomicBoolean()
        workManager.processor.addExecutionListener { id, _ -> if (id == work.id.toString()) ended.set(true) }
        workManager.startWork(work.id.toString())
        val deadline = System.currentTimeMillis() + 20_000
        while (!ended.get()) {
            check(System.currentTimeMillis() < deadline) { "the lockout work did not run" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals(WorkInfo.State.ENQUEUED, workManager.getWorkInfoById(work.id).get().state)
    }

    @Test
    fun whenTheServerLocksThisVersionWithinAWeekTheWeeklyCheckPostsTheUpdateNotification() {
        standIn.server.setAppLockout(54270, nowSeconds + 3 * 24 * 3600)
        runTheWeeklyCheck()

        val notification = notifications.allNotifications.single()
        assertEquals(app.getString(R.string.lockout_notification_content_title), shadowOf(notification).contentTitle)
        assertEquals("LockoutNotificationChannel", notification.channelId)
        assertTrue(notifications.notificationChannels.any { (it as android.app.NotificationChannel).id == notification.channelId })
        val open = shadowOf(notification.contentIntent).savedIntent
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals("http://play.google.com/store/apps/details?id=com.melrolio.android.melrolio", open.dataString)
    }
}
