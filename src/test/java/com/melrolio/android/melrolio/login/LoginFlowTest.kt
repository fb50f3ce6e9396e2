package com.melrolio.android.melrolio.login

import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.DisplaySiteAgreementEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.LogoutManager
import com.melrolio.android.melrolio.managers.login.LogoutType
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import com.melrolio.android.melrolio.ui.activities.LockoutActivity
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import lib.statemachine.core.StateMachine
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import standin.StandInServer
import standin.keystore.AndroidKeyStoreStandIn

/**
 * The login job from LoginActivity, with the app's own container, against the server stand-in
 * (site key demo, user alice).
 */
@RunWith(RobolectricTestRunner::class)
class LoginFlowTest {

    private lateinit var controller: ActivityController<LoginActivity>
    private val activity get() = controller.get()

    @Before
    fun start() {
        server.reset()
        AndroidKeyStoreStandIn.install()
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()
    }

    @After
    fun stop() {
        controller.pause().stop().destroy()
    }

    @Test
    fun siteKeyThenCredentialsThenAgreementReachesBrowse() {
        enterSiteKey("demo")
        waitFor("the credentials step") { visible(R.id.login_password_container) }

        enterCredentials("alice", "Alice#2024")
        waitFor("the site agreement") { activity.supportFragmentManager.findFragmentByTag("SiteAgreementDialogFragment") != null }
        activity.supportFragmentManager.findFragmentByTag("SiteAgreementDialogFragment")!!
            .requireView().findViewById<View>(R.id.accept_agreement_button).performClick()

        waitFor("the browse screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(BrowseActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(LoginState.Authenticated, loginMachine().state)
    }

    @Test
    fun anUnknownSiteKeyOrAWrongPasswordShowsTheAppsError() {
        enterSiteKey("no-such-site")
        waitFor("the site key error") { errorText() == activity.getString(R.string.login_error_invalid_site_key) }
        assertEquals(LoginState.EnterSiteKey, loginMachine().state)

        enterSiteKey("demo")
        waitFor("the credentials step") { visible(R.id.login_password_container) }
        enterCredentials("alice", "wrong password")
        waitFor("the credentials error") { errorText() == activity.getString(R.string.login_error_invalid_credentials) }
        assertEquals(LoginState.EnterCredentials, loginMachine().state)
    }

    @Test
    fun theMachineRefusesUnregisteredTransitionsAndLogoutClearsTheTokens() {
        enterSiteKey("demo")
        waitFor("the credentials step") { visible(R.id.login_password_container) }

        val machine = loginMachine()
        try {
            machine.transition(DisplaySiteAgreementEvent.Accepted)
            fail("EnterCredentials has no transition on DisplaySiteAgreementEvent.Accepted")
        } catch (expected: IllegalStateException) {
            assertEquals(LoginState.EnterCredentials, machine.state)
        }

        enterCredentials("alice", "Alice#2024")
        waitFor("the site agreement") { machine.state == LoginState.DisplaySiteAgreement }
        val authentication = app().instance<AuthenticationManager>()
        assertTrue(authentication.isSessionValid)

        app().instance<LogoutManager>().logout(LogoutType.HARD)

        assertFalse(authentication.isSessionValid)
        assertEquals("", authentication.token.accessToken)
        assertEquals("", authentication.token.refreshToken)
        assertEquals("", app().instance<SettingsStore>().deviceRegistrationKey)
    }

    @Test
    fun aLockedAppVersionSendsToLockout() {
        controller.pause().stop().destroy()
        server.setAppLockout(Int.MAX_VALUE, 0L)
        controller = Robolectric.buildActivity(LoginActivity::class.java).setup()

        waitFor("the lockout screen") { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(LockoutActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(LoginState.ApplicationLocked, loginMachine().state)
    }

    private fun enterSiteKey(siteKey: String) {
        waitFor("the site key step") { visible(R.id.login_site_key_container) && activity.findViewById<View>(R.id.login_button).isShown }
        activity.findViewById<EditText>(R.id.login_site_key_edit_text).setText(siteKey)
        submit()
    }

    private fun enterCredentials(username: String, password: String) {
        activity.findViewById<EditText>(R.id.login_username_edit_text).setText(username)
        activity.findViewById<EditText>(R.id.login_password_edit_text).setText(password)
        submit()
    }

    private fun submit() {
        idle()
        activity.findViewById<View>(R.id.login_button).performClick()
        idle()
    }

    private fun visible(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    private fun errorText() = activity.findViewById<TextView>(R.id.login_error_text_view)
        .takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    private fun app() = (activity.application as DIAware).di.direct

    private fun loginMachine() = app().instance<StateMachine<LoginState, LoginStateEvent>>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun waitFor(what: String, condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > deadline) fail("timed out waiting for $what (state ${loginMachine().state})")
            Thread.sleep(20)
        }
    }

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            server = StandInServer.start(StandInServer.DEFAULT_PORT)
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
