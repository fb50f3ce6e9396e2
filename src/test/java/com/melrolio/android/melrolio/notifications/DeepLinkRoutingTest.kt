/*
 * Opens links on the server's host as the app would receive them and checks where each one lands:
 * the document viewer, the login screen, or a DeepLinkActivity that finishes after showing a
 * toast. One server is started for the whole class and reset before each test, and the app's
 * settings and AuthenticationManager are read through its DI container. A link opened while signed
 * out survives the login, and a link to another site key clears the session and stores that key.
 */
package com.melrolio.android.melrolio.notifications

import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.AppStartRunner
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.routing.DeepLinkActivity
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/** Links on the site's host opened in the app (a VIEW intent to the launcher activity, DeepLinkActivity). */
@RunWith(AppStartRunner::class)
class DeepLinkRoutingTest {

    /**
     * Resets the shared server so that each test starts without a session.
     */
    @Before
    fun seed() = server.reset()

    @Test
    fun aDocumentLinkOpensTheDocumentWhenSignedInAndAfterTheLoginWhenSignedOut() {
        // Launched signed out, the document link first shows the login screen.
        val signedOut = AppStart.launch(HANDBOOK)
        assertTrue(signedOut is LoginActivity)
        AppSignIn.enterSiteKey(signedOut, "demo")
        AppSignIn.enterCredentials(signedOut, "alice", "Alice#2024")
        // After the login the app goes on to the linked document instead of the browse screen.
        assertHandbook(AppSignIn.acceptAgreement(signedOut as LoginActivity))

        // Signed in, the same link opens the document directly.
        assertHandbook(AppStart.launch(HANDBOOK))
    }

    @Test
    fun anInvalidLinkOrAnUnknownSiteKeyShowsTheAppsMessage() {
        // A path the app does not route finishes the link activity with the invalid-link toast.
        val unsupported = AppStart.launch("${server.baseUrl()}/no/such/page")
        assertTrue(unsupported is DeepLinkActivity && unsupported.isFinishing)
        assertEquals(unsupported.getString(R.string.deeplink_invalid_url), ShadowToast.getTextOfLatestToast())

        // A well-formed login link with a site id the server does not know gives the
        // invalid-site-key toast instead.
        val unknown = AppStart.launch("${server.baseUrl()}/ui/login.aspx?siteid=12345")
        assertTrue(unknown is DeepLinkActivity && unknown.isFinishing)
        assertEquals(unknown.getString(R.string.deeplink_invalid_sitekey), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aLoginLinkToTheCurrentSiteIsIgnoredAndALinkToAnotherSiteSignsOutForItsLogin() {
        assertTrue(AppSignIn.signIn() is BrowseActivity)
        // The site id "Demo" counts as the current site "demo", so the link is dropped and the
        // session kept.
        val ignored = AppStart.launch("${server.baseUrl()}/ui/login.aspx?siteid=Demo")
        assertTrue(ignored is DeepLinkActivity && ignored.isFinishing)
        assertTrue(app().instance<AuthenticationManager>().isSessionValid)

        // "Other" is stored as "other", and the stored refresh token is emptied so that the login
        // starts for that site.
        assertTrue(AppStart.launch("${server.baseUrl()}/link/Other/document/d-1") is LoginActivity)
        assertEquals("other", app().instance<SettingsStore>().siteKey)
        assertEquals("", app().instance<SettingsStore>().refreshToken)
        assertFalse(app().instance<AuthenticationManager>().isSessionValid)
    }

    private fun assertHandbook(screen: android.app.Activity) {
        assertTrue(screen is DocumentViewerActivity)
        // The viewer is checked by the document id in its intent.
        assertEquals("d-handbook", screen.intent.getStringExtra(DocumentViewerActivity.EXTRA_DOCUMENT_ID))
    }

    private fun app() = (RuntimeEnvironment.getApplication() as DIAware).di.direct

    companion object {
        /**
         * Started once for the whole class and shared by all its tests.
         */
        private lateinit var server: StandInServer
        /**
         * A getter, because the server's base URL is only known after serverUp has run.
         */
        private val HANDBOOK get() = "${server.baseUrl()}/docs/demo/d-handbook"

        @BeforeClass @JvmStatic
        fun serverUp() {
            // Started before any test so that the app finds it when it is launched.
            server = StandInServer.start(StandInServer.DEFAULT_PORT)
        }

        @AfterClass @JvmStatic
        fun serverDown() = server.stop()
    }
}
