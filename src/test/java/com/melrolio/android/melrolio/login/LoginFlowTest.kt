/*
 * Drives the login flow from a launcher start through the app's own activities against a local
 * server seeded per test, then checks the outcome in the app's DI graph. Each test resets the
 * server, launches through AppStart, steps the login screen with the AppSignIn helpers, and reads
 * AuthenticationManager and the login StateMachine through app(). The server held by AppStart and
 * the application's DI container are shared, so a session stored by one launch is visible to the
 * next launch in the same test. Screens are reached by casting or type-checking the activity that
 * each step returns.
 */
package com.melrolio.android.melrolio.login

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.SiteAPI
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
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The login job from the program's start (DMSApplication, the launcher activity) against the server
 * stand-in: site key demo (credentials, user alice) or demo-sso (the sign-in service's page).
 */
class LoginFlowTest : AppStartTest() {

    /**
     * Runs before every test so that accounts, sessions and lockout settings changed by one test
     * are not seen by the next.
     */
    @Before
    fun seed() = server.reset()

    @Test
    fun siteKeyThenCredentialsThenAgreementReachesBrowseAndTheSessionServesTheNextStart() {
        // A first start with no link and no stored session must land on the login screen; the cast
        // fails the test if any other activity comes up.
        val login = AppStart.launch(null) as LoginActivity
        assertFalse("an empty site key cannot be submitted", login.findViewById<View>(R.id.login_button).isEnabled)

        // The unknown key goes first so the same screen has to show the error and then still
        // accept a valid key.
        AppSignIn.enterSiteKey(login, "no-such-site")
        assertEquals(login.getString(R.string.login_error_invalid_site_key), AppSignIn.errorText(login))
        AppSignIn.enterSiteKey(login, "demo")
        // The password field only becomes visible after a site key that signs in with credentials
        // is accepted.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.login_password_container).visibility)

        AppSignIn.enterCredentials(login, "alice", "wrong password")
        assertEquals(login.getString(R.string.login_error_invalid_credentials), AppSignIn.errorText(login))
        // A refused password keeps the machine at EnterCredentials instead of sending it back to
        // the site key step.
        assertEquals(LoginState.EnterCredentials, loginMachine().state)

        AppSignIn.enterCredentials(login, "alice", "Alice#2024")
        // Accepting the agreement is the last step of the login and must open the browse screen.
        assertTrue(AppSignIn.acceptAgreement(login) is BrowseActivity)
        assertTrue(app().instance<AuthenticationManager>().isSessionValid)
        // Started again from the launcher, the app uses the session and skips the login.
        assertTrue(AppStart.launch(null) is BrowseActivity)
    }

    @Test
    fun ssoSignInComesBackThroughTheRedirectAndReachesBrowse() {
        val login = AppStart.launch(null) as LoginActivity
        // This site key signs in in the browser, so the screen opens the authorize page instead of
        // showing a password field.
        AppSignIn.enterSiteKey(login, "demo-sso")
        // The app opens the sign-in service's authorize page; the user signs in there.
        val page = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity.data.toString().toHttpUrl()
        // Every query parameter of the authorize URL is copied into the posted form, and the URL
        // is then posted without its query, so the server gets the app's parameters only in the
        // body.
        val form = FormBody.Builder().add("username", "alice").add("password", "Alice#2024")
        for (name in page.queryParameterNames) form.add(name, page.queryParameter(name)!!)
        // Redirects are not followed, so the Location header (the app's redirect URI with its
        // result) can be read rather than fetched.
        val browser = OkHttpClient.Builder().followRedirects(false).build()
        val redirect = browser.newCall(Request.Builder().url(page.newBuilder().query(null).build()).post(form.build()).build())
            .execute().use { it.header("Location")!! }

        // onNewIntent is protected on Activity, so it is called reflectively to hand the redirect
        // to the login screen that is already open.
        Activity::class.java.getDeclaredMethod("onNewIntent", Intent::class.java).apply { isAccessible = true }
            .invoke(login, Intent(Intent.ACTION_VIEW, Uri.parse(redirect)))
        // Lets the asynchronous work started by the redirect finish before the agreement is
        // accepted.
        AppStart.settle()
        assertTrue(AppSignIn.acceptAgreement(login) is BrowseActivity)
        // A non-blank access token shows that the redirect's result was turned into a token.
        assertTrue(app().instance<AuthenticationManager>().token.accessToken.isNotBlank())
    }

    @Test
    fun aLockedAppVersionShowsTheLockoutScreen() {
        // The version Int.MAX_VALUE is above any running build, and a date of 0 seconds is already
        // past, so the lockout applies at once.
        server.setAppLockout(Int.MAX_VALUE, 0L)
        assertTrue(AppStart.launch(null) is LockoutActivity)
        assertEquals(LoginState.ApplicationLocked, loginMachine().state)
    }

    @Test
    fun aLogoutEndsTheSessionAndTheNextStartShowsTheLogin() {
        // A full sign-in comes first so that there is a session to end.
        assertTrue(AppSignIn.signIn("alice", "Alice#2024") is BrowseActivity)

        // What the account screen's logout does.
        app().instance<LogoutManager>().logout(LogoutType.HARD)
        // The logout manager and the machine event are both sent, as the account screen does,
        // before the state and the token are checked.
        loginMachine().transition(AuthenticatedEvent.Logout)

        val authentication = app().instance<AuthenticationManager>()
        assertFalse(authentication.isSessionValid)
        // The refresh token is emptied as well, so the next start has nothing to restore a session
        // from.
        assertEquals("", authentication.token.refreshToken)
        assertEquals(LoginState.EnterSiteKey, loginMachine().state)
        assertTrue(AppStart.launch(null) is LoginActivity)
    }

    @Test
    fun aRefusedAccessTokenIsRefreshedAndTheRequestAnsweredAgain() {
        assertTrue(AppSignIn.signIn("alice", "Alice#2024") is BrowseActivity)
        val authentication = app().instance<AuthenticationManager>()
        // Only the access token is replaced, with a value the server refuses, and the refresh
        // token is kept, so the next call has to refresh.
        authentication.setToken(authentication.token.copy(accessToken = "expired"))

        // The request succeeds and the stored access token is no longer the refused one, which
        // shows the token was refreshed and the request sent again.
        assertTrue(app().instance<SiteAPI>().getSite().blockingGet().isSuccessful)
        assertNotEquals("expired", authentication.token.accessToken)
    }

    /**
     * The application's Kodein container in direct form, for synchronous instance lookups.
     */
    private fun app() = (RuntimeEnvironment.getApplication() as DIAware).di.direct

    /**
     * The same state machine instance that the app's screens move.
     */
    private fun loginMachine() = app().instance<StateMachine<LoginState, LoginStateEvent>>()

    /**
     * The server that AppStart started; the non-null assertion fails fast if it is absent.
     */
    private val server get() = AppStart.server!!
}
