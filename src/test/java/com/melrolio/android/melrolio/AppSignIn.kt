/*
 * Drives the login screen by setting its edit texts and clicking its button, then runs the main
 * looper until the server calls' results arrive. signIn chains launch, site key, credentials and
 * acceptAgreement in that order, and each step expects the screen the previous step leaves.
 * waitFor polls a condition for up to 20 seconds. On timeout it names the current state of the
 * login state machine, taken from the app's container, to show where the flow stopped.
 */
package com.melrolio.android.melrolio

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import lib.statemachine.core.StateMachine
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment

/**
 * Signs the real app in against the server stand-in the way a user does: starts it from the launcher
 * (AppStart), types the site key on the login screen, then the user name and password, declines the
 * biometrics opt-in when the site offers it, accepts the site's agreement and follows the activities the
 * app starts. Returns the screen it ends on (the browse screen once signed in). The single steps serve the
 * login job's own tests.
 * The test class runs with AppStartRunner and starts the stand-in first (AppStart.serverUp()).
 * Seeded users: alice / Alice#2024, admin ben / Ben#2024, site key demo.
 */
object AppSignIn {
    fun signIn(username: String = "alice", password: String = "Alice#2024", siteKey: String = "demo"): Activity {
        // The cast holds only while nobody is signed in, because then the launcher routes to the
        // login screen.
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
        // Settling before the click lets work posted earlier finish, so the button acts on the
        // current step. Settling after the click lets the server's reply reach the screen.
        AppStart.settle()
        login.findViewById<View>(R.id.login_button).performClick()
        AppStart.settle()
    }

    /** Declines the biometrics opt-in when it shows, accepts the site agreement; the screen it ends on. */
    fun acceptAgreement(login: LoginActivity): Activity {
        // This is a lambda rather than a value because the dialog fragment appears only after the
        // server answers, so it is looked up again on each call.
        val agreement = { login.supportFragmentManager.findFragmentByTag("SiteAgreementDialogFragment")?.view }
        val optIn = login.findViewById<View>(R.id.login_register_biometrics)
        // Either screen may come first, so the wait accepts whichever one shows. The check below
        // tells them apart.
        waitFor("the biometrics opt-in or the site agreement") { optIn.visibility == View.VISIBLE || agreement() != null }
        if (agreement() == null) {
            // The site lets a registered device sign in with biometrics: the opt-in comes first; declined.
            login.findViewById<View>(R.id.login_register_biometrics_opt_out).performClick()
            waitFor("the site agreement") { agreement() != null }
        }
        // The !! holds because both paths above end only once the agreement view exists.
        agreement()!!.findViewById<View>(R.id.accept_agreement_button).performClick()
        return AppStart.follow(login)
    }

    /** Runs the app's main looper until the condition holds (the server calls run on other threads). */
    fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            val state = (RuntimeEnvironment.getApplication() as DIAware).di.direct.instance<StateMachine<LoginState, LoginStateEvent>>().state
            // The deadline is checked only after the condition fails, so a condition that already
            // holds never times out. Each round runs the looper for at most one second.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what (login state ${state.javaClass.simpleName})" }
            AppStart.settle(quietMillis = 200, maxMillis = 1_000)
        }
    }

    /**
     * Returns null when the error view is hidden, so a test can tell no error apart from an empty
     * message.
     */
    fun errorText(login: Activity) = login.findViewById<TextView>(R.id.login_error_text_view)
        .takeIf { it.visibility == View.VISIBLE }?.text?.toString()
}
