/*
 * Checks the first screen of a fresh start: the application is the manifest's DMSApplication, and
 * the launcher ends on LoginActivity with the site-key field and the Next button.
 */
package com.melrolio.android.melrolio

import android.widget.EditText
import android.widget.TextView
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment

/**
 * The program start: Robolectric creates DMSApplication from the manifest (its container, upgrades,
 * lockout worker, push registration), the launcher activity (DeepLinkActivity) gets the MAIN intent and,
 * with no link and nobody signed in, routes to the login screen's site-key step.
 */
class StartTest : AppStartTest() {

    @Test
    fun launcherStartsTheLoginSiteKeyStep() {
        val screen = AppStart.launch(null)

        assertTrue(RuntimeEnvironment.getApplication() is DMSApplication)
        assertTrue(screen is LoginActivity)
        // trim tolerates spaces around the hint text.
        assertEquals("Site key", screen.findViewById<EditText>(R.id.login_site_key_edit_text).hint.toString().trim())
        assertEquals("Next", screen.findViewById<TextView>(R.id.login_button).text.toString())
    }
}
