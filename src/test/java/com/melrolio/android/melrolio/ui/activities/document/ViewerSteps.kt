/*
 * Drives the real app through its screens to a document viewer. `open` signs in, switches the
 * bottom navigation to the documents tab, clicks each title's row in turn and then follows the
 * activity the last click started. Rows appear only after server calls answer on other threads. So
 * before each click `open` calls `waitFor`, which alternates settling background work with
 * advancing the main looper's clock until the row is attached.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.os.Environment
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.time.Duration

/**
 * The user's way to a document: alice (or another user) signs in to the real app, opens
 * the documents tab, clicks the folder rows of the path and then the document's row; the viewer it opens.
 */
object ViewerSteps {
    /**
     * The titles are matched in order, so all but the last must be folder rows and the last must
     * be the document's row. Each click replaces the list's contents before the next title is
     * looked up.
     */
    fun open(vararg path: String, user: Pair<String, String> = "alice" to "Alice#2024"): DocumentViewerActivity {
        // a device with room for the file (the download task checks the free space first)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        // The cast holds only if signing in lands on the browse screen; any other first screen
        // throws ClassCastException here.
        val browse = AppSignIn.signIn(user.first, user.second) as BrowseActivity
        browse.findViewById<BottomNavigationView>(R.id.browse_bottom_navigation).selectedItemId = R.id.browse_documents_tab
        for (title in path) {
            // The list is looked up again for each title, so a list that is re-bound after a
            // folder click is still found.
            val list = browse.findViewById<View>(R.id.browse_view_layout).findViewById<RecyclerView>(R.id.browse_view_recycler_view)
            // This is a lambda rather than a value, so every call rescans the children attached at
            // that moment. Only laid-out children are seen, and children without a title view
            // never match.
            val row = { (0 until list.childCount).map(list::getChildAt).firstOrNull { it.findViewById<TextView>(R.id.row_title)?.text?.toString() == title } }
            waitFor("the row $title") { row() != null }
            // The wait above has just seen this row, so the rescan finds it again before the
            // click.
            row()!!.performClick()
        }
        // The last click started the viewer, and `follow` returns that started activity.
        return AppStart.follow(browse) as DocumentViewerActivity
    }

    /**
     * Runs the main looper until [condition] holds (the app's server calls answer on other threads), letting
     * the device clock run on as well (the media player schedules its work by it).
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        // The budget is twenty seconds of wall-clock time, not of the looper's shadow clock.
        val end = System.currentTimeMillis() + 20_000
        while (!condition()) {
            // `check` throws IllegalStateException with the waited-for text once the budget is
            // spent.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            // Each pass first lets background work settle, for up to a second or until 200 ms pass
            // quietly. It then moves the main looper's clock on by 200 ms, running everything due
            // in that span.
            AppStart.settle(quietMillis = 200, maxMillis = 1_000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        }
    }
}
