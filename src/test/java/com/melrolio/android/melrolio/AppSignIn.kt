package com.melrolio.android.melrolio

import android.app.Activity
import android.view.View
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Signs the real app in against the server stand-in the way a user does: starts it from the launcher
 * (AppStart), types the site key on the login screen, then the user name and password, and follows the
 * activities the app starts, accepting the site's agreement on the way. Returns the screen it ends on
 * (the browse screen once signed in).
 * The test class runs with AppStartRunner and starts the stand-in first (AppStart.serverUp()).
 * Seeded users: alice / Alice#2024, admin ben / Ben#2024, site key demo.
 */
object AppSignIn {
    fun signIn(username: String = "alice", password: String = "Alice#2024", siteKey: String = "demo"): Activity {
        val login = AppStart.launch(null)
        login.findViewById<EditText>(R.id.login_site_key_edit_text).setText(siteKey)
        login.findViewById<View>(R.id.login_button).performClick()
        waitWhileBusy(login)
        login.findViewById<EditText>(R.id.login_username_edit_text).setText(username)
        login.findViewById<EditText>(R.id.login_password_edit_text).setText(password)
        login.findViewById<View>(R.id.login_button).performClick()
        waitWhileBusy(login)
        // The site's agreement (a dialog over the login screen) is accepted, as the user does.
        (login as FragmentActivity).supportFragmentManager.fragments.filterIsInstance<DialogFragment>()
            .firstNotNullOfOrNull { it.view?.findViewById<View>(R.id.accept_agreement_button) }
            ?.performClick()
        return AppStart.follow(login)
    }

    /**
     * The login screen shows its progress bar while it talks to the server, until it shows the next
     * step, a dialog or starts the next screen.
     */
    private fun waitWhileBusy(login: Activity, maxMillis: Long = 20_000) {
        val end = System.currentTimeMillis() + maxMillis
        do AppStart.settle() while (
            login.findViewById<View>(R.id.login_progress).isShown &&
                (login as FragmentActivity).supportFragmentManager.fragments.none { it is DialogFragment } &&
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null &&
                System.currentTimeMillis() < end
            )
    }
}
