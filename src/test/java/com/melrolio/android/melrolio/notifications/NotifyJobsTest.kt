/*
 * Delivers Firebase push intents to the app's messaging service, sends the managed-restrictions
 * change broadcast and listens to analytics events, all in the app started through its launcher.
 * One server is started for the class and reset before each test. The tests read settings through
 * the DI container and the server's records by reflection, and they follow the activity that a
 * notification tap or a logout starts from the browse screen.
 */
package com.melrolio.android.melrolio.notifications

import android.Manifest
import android.app.ActivityManager
import android.app.NotificationManager
import android.content.Intent
import android.content.RestrictionsManager
import android.os.Bundle
import android.os.Looper
import android.os.Process
import com.google.android.gms.measurement.api.AppMeasurementSdk
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.AppStartRunner
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentViewerActivity
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.net.URLEncoder
import java.time.Duration
import java.util.Collections

/**
 * Push messages and tokens (NotificationService, started by Firebase for its intents), the managed
 * restrictions' change broadcast and the analytics events, in the app started from its launcher.
 */
@RunWith(AppStartRunner::class)
class NotifyJobsTest {

    /**
     * Getters, so that each access reads the application the runner set up for the current test.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val settings get() = (app as DIAware).di.direct.instance<SettingsStore>()

    /**
     * Resets the shared server so that devices and sessions from an earlier test are gone.
     */
    @Before
    fun seed() = server.reset()

    /** Firebase's intent for a received message or a new token, handed to the manifest's messaging service. */
    private fun deliver(intent: Intent) =
        Robolectric.buildService(NotificationService::class.java, intent).create().get().handleIntent(intent)

    @Test
    fun aPushMessageShowsItsNotificationAndTappingItOpensTheLinkedDocument() {
        // A signed-in browse screen, from which the tap's new activity is followed.
        val browse = AppSignIn.signIn()
        assertTrue(browse is BrowseActivity)
        // The app is in the foreground (Firebase shows a background app's notification itself).
        shadowOf(app.getSystemService(ActivityManager::class.java)).setProcesses(listOf(ActivityManager.RunningAppProcessInfo(
            app.packageName, Process.myPid(), null).apply { importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND }))

        // The message intent carries its title, body and deep link as extras; the deep link is
        // URL-encoded in the data.
        deliver(Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(Bundle().apply {
            putString("google.message_id", "0:1700000000000001")
            putString("from", app.getString(R.string.gcm_defaultSenderId))
            putString("gcm.n.e", "1")
            putString("gcm.n.title", "Staff Handbook")
            putString("gcm.n.body", "A new revision is ready to read.")
            putString("deepLink", URLEncoder.encode("${server.baseUrl()}/docs/demo/d-handbook", "UTF-8"))
        }))

        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        // With the app in the foreground, the service itself posts exactly one notification.
        val notification = notifications.allNotifications.single()
        assertEquals("Staff Handbook", shadowOf(notification).contentTitle)
        assertEquals("A new revision is ready to read.", shadowOf(notification).contentText)
        // send fires the notification's PendingIntent; follow then picks up the activity it
        // started from the browse screen.
        notification.contentIntent.send()
        val screen = AppStart.follow(browse)
        assertTrue(screen is DocumentViewerActivity)
        assertEquals("d-handbook", screen.intent.getStringExtra(DocumentViewerActivity.EXTRA_DOCUMENT_ID))
    }

    @Test
    fun aNewPushTokenIsStoredAndSentWithTheDeviceAtSignIn() {
        // The new-token intent stores the token in the settings before any sign-in.
        deliver(Intent("com.google.firebase.messaging.NEW_TOKEN").putExtra("token", "push-token-2"))
        assertEquals("push-token-2", settings.fcmToken)

        AppSignIn.signIn()
        // The server's device record is found by the device's unique id, so the stored token must
        // have been sent at sign-in.
        val device = serverRecord("devices", settings.deviceUniqueId)
        assertEquals("push-token-2", device.get("fcmToken").asString)
    }

    @Test
    fun aChangedSiteKeyLockLogsOutToTheLoginOfThatSite() {
        val browse = AppSignIn.signIn()
        // Sets a managed site-key lock different from the signed-in site.
        shadowOf(app.getSystemService(RestrictionsManager::class.java)).setApplicationRestrictions(Bundle().apply {
            putString(app.getString(R.string.restriction_site_key_lock_key), "acme")
        })

        // The change broadcast makes the app read the restrictions again.
        app.sendBroadcast(Intent(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED))

        // The app signs out and shows the login, with the locked key stored as the site key.
        assertTrue(AppStart.follow(browse) is LoginActivity)
        assertFalse((app as DIAware).di.direct.instance<AuthenticationManager>().isSessionValid)
        assertEquals("acme", settings.siteKey)
    }

    @Test
    fun theSignInAndTheTabChangesSendTheirEventsThroughTheAnalytics() {
        // Granted at install on a device (normal permissions of the manifest); Robolectric grants none.
        // Firebase's measurement checks them again once a second has passed.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE)
        // Advances the main looper by two seconds, past the one-second recheck, so the measurement
        // sees the permissions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // What Firebase Analytics records: its measurement reports each logged event to its listeners.
        val events = Collections.synchronizedList(mutableListOf<String>())
        // Each event is recorded as its name and its method parameter, which is "null" when the
        // event has none; the list is synchronized because events can arrive off the test thread.
        AppMeasurementSdk.getInstance(app).registerOnMeasurementEventListener { _, name, params, _ -> events += "$name ${params.getString("method")}" }

        val tabs = AppSignIn.signIn().findViewById<BottomNavigationView>(R.id.browse_bottom_navigation)
        // The browse screen tracks the tab changes after the first (BrowseViewPresenterImpl skips two selections).
        tabs.selectedItemId = R.id.browse_documents_tab
        // Lets the first tab change run before the second one is made.
        AppStart.settle()
        tabs.selectedItemId = R.id.browse_bookmarks_tab
        // Polls until the bookmark tab's event arrives, since events are reported asynchronously.
        AppSignIn.waitFor("the analytics events") { "browse_navigate_bookmark null" in events }
        // The sign-in logs its event with method "password"; the recorded list becomes the failure
        // message.
        assertTrue(events.toString(), "login password" in events)
    }

    private fun serverRecord(collection: String, id: String): JsonObject {
        // The server keeps its records in a private field, so the store and its find method are
        // reached by reflection.
        val store = StandInServer::class.java.getDeclaredField("store").apply { isAccessible = true }.get(server)
        return store.javaClass.getDeclaredMethod("find", String::class.java, String::class.java)
            .apply { isAccessible = true }.invoke(store, collection, id) as JsonObject
    }

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun serverUp() {
            // Started once before any test, so the app finds it when it is launched.
            server = StandInServer.start(StandInServer.DEFAULT_PORT)
        }

        @AfterClass @JvmStatic
        fun serverDown() = server.stop()
    }
}
