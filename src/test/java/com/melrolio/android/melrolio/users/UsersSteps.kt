/*
 * Drives the app as a user would: signIn resets AppStart's server, goes through AppSignIn and
 * returns the browse screen, and every later step takes that screen, taps a view or menu item,
 * then calls AppStart.settle or AppStart.follow before anything reads views. Row lookups go
 * through waitFor, which keeps running the main looper until the row is laid out. Steps need an
 * order: usersTab, browseRow, overflow and account all need the BrowseActivity that signIn
 * returned.
 */
package com.melrolio.android.melrolio.users

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import org.junit.Assert.fail
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem

/**
 * The users area's shared steps from the program's start: a freshly seeded stand-in, the sign-in through the
 * login screen (AppSignIn), then the user's own taps on the browse screen (the users tab's rows and their
 * overflow sheets, the toolbar's account entry). Test classes run with AppStartRunner and AppStart.serverUp().
 */
object UsersSteps {
    /**
     * A getter, so the application is looked up again on each use; the cast fails with
     * ClassCastException if the application does not implement DIAware.
     */
    val app get() = (RuntimeEnvironment.getApplication() as DIAware).di.direct

    fun signIn(username: String = "ben", password: String = "Ben#2024"): BrowseActivity {
        // The !! throws NullPointerException if the server is not running, so signIn needs
        // AppStart.serverUp() to have run first.
        AppStart.server!!.reset()
        // A phone's screen is in touch mode (the user taps it), so no view takes the focus on its own when a
        // screen starts; Robolectric starts out of touch mode, where the first text field would.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // The cast throws ClassCastException when sign-in ends on a screen other than
        // BrowseActivity.
        return AppSignIn.signIn(username, password) as BrowseActivity
    }

    fun usersTab(browse: BrowseActivity) {
        // Setting selectedItemId selects the tab as a tap on it would, and settle then lets the
        // tab's content load before any rows are read.
        browse.findViewById<BottomNavigationView>(R.id.browse_bottom_navigation).selectedItemId = R.id.browse_users_tab
        AppStart.settle()
    }

    /** The toolbar's account entry; the account screen. */
    fun account(browse: BrowseActivity): Activity {
        // performIdentifierAction runs the menu item's action as a tap would.
        browse.findViewById<Toolbar>(R.id.browse_toolbar).menu.performIdentifierAction(R.id.action_account, 0)
        return AppStart.follow(browse)
    }

    /** A row of the visible list of a screen (browse list, membership lists) by the text it shows under [textId]. */
    fun row(list: RecyclerView, title: String, textId: Int = R.id.row_title): View {
        // Only rows the RecyclerView has laid out are counted, so a row scrolled out of view is
        // never found. associateBy keeps the last of two rows with the same text, and rows without
        // the TextView share the null key.
        fun titled() = (0 until list.childCount).map { list.getChildAt(it) }
            .associateBy { it.findViewById<TextView>(textId)?.text?.toString() }
        // The second lambda only builds the failure message: the row texts found, the adapter's
        // item count, and the list's size and layout state.
        waitFor("the row $title", { "rows: ${titled().keys} of ${list.adapter?.itemCount} shown=${list.isShown} ${list.width}x${list.height} layout requested=${list.isLayoutRequested}" }) { title in titled() }
        return titled().getValue(title)
    }

    fun browseRow(browse: BrowseActivity, title: String) =
        row(browse.findViewById<View>(R.id.browse_view_layout).findViewById(R.id.browse_view_recycler_view), title)

    /** Taps the row's overflow button; the sheet it shows. */
    fun overflow(browse: BrowseActivity, title: String): View {
        browseRow(browse, title).findViewById<View>(R.id.row_overflow).performClick()
        AppStart.settle()
        // The most recently added DialogFragment counts as the sheet the tap opened. requireView
        // throws if that fragment has no view yet.
        return browse.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }.requireView()
    }

    /** Taps a sheet's row; the screen it opens. */
    fun open(from: Activity, sheet: View, row: Int): Activity {
        sheet.findViewById<View>(row).performClick()
        return AppStart.follow(from)
    }

    fun Activity.menu(id: Int) {
        // RoboMenuItem carries only the id, so the activity's handler runs without any inflated
        // menu.
        onOptionsItemSelected(RoboMenuItem(id))
        AppStart.settle(quietMillis = 200)
    }

    /**
     * Gives null when no fragment has the tag or its view is not created yet.
     */
    fun FragmentActivity.fragmentView(tag: String) = supportFragmentManager.findFragmentByTag(tag)?.view

    fun Activity.textOf(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    fun View.textOf(id: Int): String? = findViewById<TextView>(id)?.text?.toString()

    /** Runs the main looper until the condition holds (the server answers on other threads). */
    fun waitFor(what: String, seen: () -> String = { "" }, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        // The condition is checked before each settle, so a condition that already holds returns
        // at once. Each settle lasts at most 1 s, so a failure comes no more than about a second
        // after the 20 s deadline.
        while (!condition()) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what ${seen()}")
            AppStart.settle(quietMillis = 100, maxMillis = 1_000)
        }
    }
}
