package com.melrolio.android.melrolio.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.AppStartRunner
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.managers.login.AuthenticatedEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.LogoutManager
import com.melrolio.android.melrolio.managers.login.LogoutType
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import com.melrolio.android.melrolio.ui.activities.LockoutActivity
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import lib.statemachine.core.StateMachine
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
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
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The login job from the program's start (DMSApplication, the launcher activity) against the server
 * stand-in: site key demo (credentials, user alice) or demo-sso (the sign-in service's page).
 */
@RunWith(AppStartRunner::class)
class LoginFlowTest {

    @Before
    fun seed() = server.reset()

    @Test
    fun siteKeyThenCredentialsThenAgreementReachesBrowseAndTheSessionServesTheNextStart() {
        val login = AppStart.launch(null) as LoginActivity
        assertFalse("an empty site key cannot be submitted", login.findViewById<View>(R.id.login_button).isEnabled)

        LoginSteps.enterSiteKey(login, "no-such-site")
        assertEquals(login.getString(R.string.login_error_invalid_site_key), LoginSteps.errorText(login))
        LoginSteps.enterSiteKey(login, "demo")
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.login_password_container).visibility)

        LoginSteps.enterCredentials(login, "alice", "wrong password")
        assertEquals(login.getString(R.string.login_error_invalid_credentials), LoginSteps.errorText(login))
        assertEquals(LoginState.EnterCredentials, loginMachine().state)

        LoginSteps.enterCredentials(login, "alice", "Alice#2024")
        assertTrue(LoginSteps.acceptAgreement(login) is BrowseActivity)
        assertTrue(app().instance<AuthenticationManager>().isSessionValid)
        // Started again from the launcher, the app uses the session and skips the login.
        assertTrue(AppStart.launch(null) is BrowseActivity)
    }

    @Test
    fun ssoSignInComesBackThroughTheRedirectAndReachesBrowse() {
        val login = AppStart.launch(null) as LoginActivity
        LoginSteps.enterSiteKey(login, "demo-sso")
        // The app opens the sign-in service's authorize page; the user signs in there.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString().toHttpUrl()
        val form = FormBody.Builder().add("username", "alice").add("password", "Alice#2024")
        for (name in page.queryParameterNames) form.add(name, page.queryParameter(name)!!)
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        val redirect = browser.newCall(Request.Builder().url(page.newBuilder().query(null).build()).post(form.build()).build())
            .execute().use { it.header("Location")!! }

        Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
            .invoke(login, Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
        AppStart.settle()
        assertTrue(LoginSteps.acceptAgreement(login) is BrowseActivity)
        assertTrue(app().instance<AuthenticationManager>().token.accessToken.isNotBlank())
    }

    @Test
    fun aLockedAppVersionShowsTheLockoutScreen() {
        server.setAppLockout(Int.MAX_VALUE, 0L)
        assertTrue(AppStart.launch(null) is LockoutActivity)
        assertEquals(LoginState.ApplicationLocked, loginMachine().state)
    }

    @Test
    fun aLogoutEndsTheSessionAndTheNextStartShowsTheLogin() {
        assertTrue(LoginSteps.signIn("alice", "Alice#2024") is BrowseActivity)

        // What the account screen's logout does.
        app().instance<LogoutManager>().logout(LogoutType.HARD)
        loginMachine().transition(AuthenticatedEvent.Logout)

        val authentication = app().instance<AuthenticationManager>()
        assertFalse(authentication.isSessionValid)
        assertEquals("", authentication.token.refreshToken)
        assertEquals(LoginState.EnterSiteKey, loginMachine().state)
        assertTrue(AppStart.launch(null) is LoginActivity)
    }

    private fun app() = (RuntimeEnvironment.getApplication() as DIAware).di.direct

    private fun loginMachine() = app().instance<StateMachine<LoginState, LoginStateEvent>>()

    companion object {
        private lateinit var server: StandInServer

        @BeforeClass
        @JvmStatic
        fun serverUp() {
            server = StandInServer.start(StandInServer.DEFAULT_PORT)
        }

        @AfterClass
        @JvmStatic
        fun serverDown() = server.stop()
    }
}

/** The user's steps on the login screen, shared with the other job tests that start signed in. */
internal object LoginSteps {
    /** From the launcher: site key, user name and password, the site agreement; the screen it ends on. */
    fun signIn(username: String, password: String, siteKey: String = "demo"): Activity {
        val login = AppStart.launch(null) as LoginActivity
        enterSiteKey(login, siteKey)
        enterCredentials(login, username, password)
        return acceptAgreement(login)
    }

    fun enterSiteKey(login: Activity, siteKey: String) {
        login.findViewById<EditText>(R.id.login_site_key_edit_text).setText(siteKey)
        submit(login)
    }

    fun enterCredentials(login: Activity, username: String, password: String) {
        login.findViewById<EditText>(R.id.login_username_edit_text).setText(username)
        login.findViewById<EditText>(R.id.login_password_edit_text).setText(password)
        submit(login)
    }

    private fun submit(login: Activity) {
        AppStart.settle()
        login.findViewById<View>(R.id.login_button).performClick()
        AppStart.settle()
    }

    fun acceptAgreement(login: LoginActivity): Activity {
        val agreement = { login.supportFragmentManager.findFragmentByTag("SiteAgreementDialogFragment")?.view }
        val optIn = login.findViewById<View>(R.id.login_register_biometrics)
        waitFor("the biometrics opt-in or the site agreement") { optIn.visibility == View.VISIBLE || agreement() != null }
        if (agreement() == null) {
            // The site lets a registered device sign in with biometrics: the opt-in comes first; declined.
            login.findViewById<View>(R.id.login_register_biometrics_opt_out).performClick()
            waitFor("the site agreement") { agreement() != null }
        }
        agreement()!!.findViewById<View>(R.id.accept_agreement_button).performClick()
        return AppStart.follow(login)
    }

    /** Runs the app's main looper until the condition holds (the server calls run on other threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            val state = (RuntimeEnvironment.getApplication() as DIAware).di.direct.instance<StateMachine<LoginState, LoginStateEvent>>().state
            check(System.currentTimeMillis() < end) { "timed out waiting for $what (login state ${state.javaClass.simpleName})" }
            AppStart.settle(quietMillis = 200, maxMillis = 1_000)
        }
    }

    fun errorText(login: Activity) = login.findViewById<TextView>(R.id.login_error_text_view)
        .takeIf { it.visibility == View.VISIBLE }?.text?.toString()
}
