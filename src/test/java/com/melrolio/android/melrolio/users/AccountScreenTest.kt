/*
 * Drives the account screen of the signed-in app. `accountScreen` signs in and opens the account
 * activity, checking its type. `tap` clicks a row and waits for the resulting work to settle. The
 * about and site-message pages swap layouts inside the same activity, shown through visibility.
 * The licences open in an alert dialog, and logging out starts the login activity.
 */
package com.melrolio.android.melrolio.users

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.activities.AccountActivity
import com.melrolio.android.melrolio.ui.activities.login.LoginActivity
import com.melrolio.android.melrolio.users.UsersSteps.account
import com.melrolio.android.melrolio.users.UsersSteps.row
import com.melrolio.android.melrolio.users.UsersSteps.signIn
import com.melrolio.android.melrolio.users.UsersSteps.textOf
import com.melrolio.android.melrolio.users.UsersSteps.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowAlertDialog

/** The account screen of the signed-in app (alice), opened from the browse screen's toolbar. */
class AccountScreenTest : AppStartTest() {
    /**
     * The type check up front makes a wrong first screen fail here instead of at a missing view.
     */
    private fun accountScreen(): Activity = account(signIn("alice", "Alice#2024")).also { assertTrue(it is AccountActivity) }

    private fun Activity.tap(row: Int) {
        findViewById<View>(row).performClick()
        // The settle lets the click's background work and page change finish before the caller
        // reads any views.
        AppStart.settle()
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both answer false.
     */
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    @Test
    fun accountScreenShowsTheSignedInUserAndSite() {
        val account = accountScreen()
        assertEquals("Alice Nguyen", account.textOf(R.id.accountNameTextView))
        assertEquals("Riverside Clinic", account.textOf(R.id.siteNameTextView))
        assertEquals("demo", account.textOf(R.id.siteKeyTextView))
    }

    @Test
    fun theAboutPageShowsTheAppVersion() {
        val account = accountScreen()
        // The row with id addAccountContainer is the one that opens the about page.
        account.tap(R.id.addAccountContainer)
        // The page change is done only when the about layout is visible and the main account
        // layout is hidden.
        waitFor("the about page") { account.shown(R.id.accountAboutViewLayout) && !account.shown(R.id.accountViewLayout) }
        // The version part may be any run of non-space characters.
        assertTrue(account.textOf(R.id.appVersionTextView)!!.matches(Regex("Melrolio version \\S+")))
    }

    @Test
    fun theLicencesPageListsTheLibrariesAndTheirLicences() {
        val account = accountScreen()
        // The licences row sits on the about page, so that page is opened first.
        account.tap(R.id.addAccountContainer)
        // Robolectric's alert dialog inflates a layout set by id with the application's context, which, unlike on
        // a device, lacks the manifest's application theme.
        RuntimeEnvironment.getApplication().setTheme(R.style.AppTheme)
        account.tap(R.id.licensesLayout)
        // The licences list lives in the dialog the tap just opened, so the latest alert dialog is
        // searched rather than the activity.
        val list = ShadowAlertDialog.getLatestAlertDialog().findViewById<RecyclerView>(R.id.application_license_recycler)
        row(list, "The Apache Software License, Version 2.0")
        row(list, "androidx.appcompat:appcompat")
    }

    @Test
    fun theSiteMessagePageShowsTheSitesMessage() {
        val account = accountScreen()
        // The row with id businessSwitcherContainer opens the site message page.
        account.tap(R.id.businessSwitcherContainer)
        waitFor("the site message page") { account.shown(R.id.accountSiteMessageViewLayout) && !account.shown(R.id.accountViewLayout) }
        assertEquals("Policies are reviewed every spring. Ask Ben Ortiz if a document is missing.", account.textOf(R.id.siteMessageTextView))
    }

    @Test
    fun logoutReturnsToTheLogin() {
        val account = accountScreen()
        // The row with id otherAccountsContainer logs out. It is clicked without a settle because
        // `follow` takes over the started activity.
        account.findViewById<View>(R.id.otherAccountsContainer).performClick()
        val login = AppStart.follow(account)
        assertTrue(login is LoginActivity)
        assertTrue(login.shown(R.id.login_site_key_edit_text))
        // The next start from the launcher shows the login too.
        assertTrue(AppStart.launch(null) is LoginActivity)
    }
}
