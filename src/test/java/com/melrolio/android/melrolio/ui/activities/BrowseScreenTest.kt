/*
 * Tests the signed-in browse screen with real sign-ins and a server reset before each test. The
 * private helpers are how every test acts on the screen. tab() switches the bottom navigation.
 * rows() reads a list's titles once the screen has settled. row() and click() find and open a row
 * by its title. overflow() opens a row's sheet and returns its view for toggleBookmark() and the
 * action checks. Started screens are read from the activity's shadow, and each check takes the
 * next started intent in turn.
 */
package com.melrolio.android.melrolio.ui.activities

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.ui.activities.document.DocumentInfoActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentManagementActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentRevisionsActivity
import com.melrolio.android.melrolio.ui.activities.folder.FolderManagementActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The home screen (BrowseActivity) of the signed-in app against the server stand-in: its tabs, a folder
 * opened and left with back, the search with its suggestions and empty state, the new-folder button and the
 * overflow sheets.
 */
class BrowseScreenTest : AppStartTest() {

    /**
     * Fresh server data for every test, so a bookmark added in one test is gone in the next.
     */
    @Before
    fun seed() = AppStart.server!!.reset()

    @Test
    fun eachTabListsItsRowsAndAFolderOpensAndBackReturns() {
        // Signing in with these credentials lands on the browse screen; the cast fails otherwise.
        val browse = AppSignIn.signIn("alice", "Alice#2024") as BrowseActivity
        // The signature task shows its document; the test task is summed up as desktop work.
        assertEquals(listOf("Staff Handbook", "1 task to complete on the desktop site"), rows(browse))

        tab(browse, R.id.browse_documents_tab)
        val top = rows(browse)
        // Only the first two rows are checked; more may follow them.
        assertEquals(listOf("Policies", "Training"), top.take(2))
        click(browse, "Policies")
        assertEquals(listOf("Safety", "Staff Handbook", "Visitor Guide"), rows(browse))
        // Back leaves the folder, and the root's rows come back unchanged.
        browse.onBackPressed()
        assertEquals(top, rows(browse))

        tab(browse, R.id.browse_bookmarks_tab)
        assertEquals(listOf("Visitor Guide", "Safety"), rows(browse))

        // Only a user who may search groups has the users tab.
        assertFalse(browse.findViewById<BottomNavigationView>(R.id.browse_bottom_navigation).menu.findItem(R.id.browse_users_tab).isVisible)
    }

    @Test
    fun bookmarkingADocumentFromItsSheetListsItInTheBookmarksTabAndRemovingTheBookmarkDropsIt() {
        val browse = AppSignIn.signIn() as BrowseActivity
        tab(browse, R.id.browse_documents_tab)
        click(browse, "Policies")
        // The sheet offers to bookmark while the document is not yet bookmarked.
        toggleBookmark(browse, "Staff Handbook", R.string.document_options_btn_bookmark)
        tab(browse, R.id.browse_bookmarks_tab)
        // The new bookmark is listed after the two seeded ones.
        assertEquals(listOf("Visitor Guide", "Safety", "Staff Handbook"), rows(browse))
        // The bookmarks tab's rows have no sheet; the documents tab is still in Policies.
        tab(browse, R.id.browse_documents_tab)
        // The label now offers removal, which shows that the earlier toggle took effect.
        toggleBookmark(browse, "Staff Handbook", R.string.document_options_btn_remove_bookmark)
        tab(browse, R.id.browse_bookmarks_tab)
        assertEquals(listOf("Visitor Guide", "Safety"), rows(browse))
    }

    @Test
    fun aSearchListsMatchesThenSuggestionsAndNoMatchShowsTheEmptyState() {
        val browse = AppSignIn.signIn("alice", "Alice#2024") as BrowseActivity
        // Acting on the menu item opens the search view as a tap would.
        browse.findViewById<Toolbar>(R.id.browse_toolbar).menu.performIdentifierAction(R.id.action_search, 0)
        val search = browse.findViewById<View>(R.id.browse_search_view)
        fun type(text: String): List<String> {
            // Setting the text runs the search, and the rows are read from the search list rather
            // than the browse list.
            search.findViewById<EditText>(R.id.search_view_layout_entry).setText(text)
            return rows(browse, R.id.search_view_browse)
        }

        assertEquals(listOf("Hand Hygiene Procedure", "Staff Handbook"), type("hand"))
        // The misspelled query still returns the handbook as a suggestion.
        assertEquals(listOf("Staff Handbook"), type("handbok"))
        type("zebra")
        val results = search.findViewById<View>(R.id.search_view_browse)
        // No match shows the empty container, with the query inside its message.
        assertEquals(View.VISIBLE, results.findViewById<View>(R.id.browse_view_no_items_container).visibility)
        assertEquals(browse.getString(R.string.browse_empty_state_txt_no_results, "zebra"),
            results.findViewById<TextView>(R.id.browse_view_no_items_message).text.toString())
    }

    @Test
    fun theUsersTabTheNewFolderButtonAndTheOverflowSheetsOpenWhatTheyName() {
        val browse = AppSignIn.signIn("ben", "Ben#2024") as BrowseActivity
        // This user has the users tab, unlike the user of the first test.
        tab(browse, R.id.browse_users_tab)
        // The rows serve as the failure message, so a miss shows what was listed.
        assertTrue(rows(browse).toString(), "All Staff" in rows(browse))
        tab(browse, R.id.browse_documents_tab)
        // The new-folder button of the documents root opens the folder screen with the root as the parent.
        browse.findViewById<View>(R.id.fab_create).performClick()
        browse.findViewById<View>(R.id.fab_new_folder).performClick()
        // nextStartedActivity takes the intent off the queue, so each check reads the next one.
        val create = shadowOf(browse).nextStartedActivity
        assertEquals(FolderManagementActivity::class.java.name, create.component!!.className)
        // The parent folder arrives as text that holds the root's id in quotes.
        assertTrue(create.getStringExtra("parent_folder_arg")!!.contains("\"site-root\""))
        // The default here is true, so false means the screen was asked to create a folder, not to
        // manage one.
        assertFalse(create.getBooleanExtra("folder_is_management_arg", true))

        click(browse, "Policies")
        for ((action, screen) in listOf(
            R.id.document_info_layout to DocumentInfoActivity::class.java,
            R.id.general_layout to DocumentManagementActivity::class.java,
            R.id.revisions_layout to DocumentRevisionsActivity::class.java,
            R.id.distribution_layout to DistributionActivity::class.java
        )) {
            // The sheet is opened again for each action.
            overflow(browse, "Staff Handbook").findViewById<View>(action).performClick()
            assertEquals(screen.name, shadowOf(browse).nextStartedActivity.component!!.className)
        }
        // A folder's general row opens the folder screen, not a document screen.
        overflow(browse, "Safety").findViewById<View>(R.id.general_layout).performClick()
        assertEquals(FolderManagementActivity::class.java.name, shadowOf(browse).nextStartedActivity.component!!.className)
    }

    private fun tab(browse: Activity, item: Int) {
        // Setting the selected item switches the tab as a tap would, and settling lets its list
        // load.
        browse.findViewById<BottomNavigationView>(R.id.browse_bottom_navigation).selectedItemId = item
        AppStart.settle()
    }

    /** The titles of the rows the list shows (title-only rows have none). */
    private fun rows(browse: Activity, list: Int = R.id.browse_view_layout): List<String> {
        // Waits for a 1500 ms quiet period, so the list has loaded before it is read.
        AppStart.settle(quietMillis = 1500)
        val recycler = browse.findViewById<View>(list).findViewById<RecyclerView>(R.id.browse_view_recycler_view)
        // Rows without a title view are skipped, and only the children that are laid out are read.
        return (0 until recycler.childCount).mapNotNull { recycler.getChildAt(it).findViewById<TextView>(R.id.row_title)?.text?.toString() }
    }

    private fun row(browse: Activity, title: String): View {
        // Searches only the browse list; first throws if no row that is laid out has the title.
        val recycler = browse.findViewById<View>(R.id.browse_view_layout).findViewById<RecyclerView>(R.id.browse_view_recycler_view)
        return (0 until recycler.childCount).map { recycler.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.row_title)?.text?.toString() == title }
    }

    private fun click(browse: Activity, title: String) {
        row(browse, title).performClick()
        AppStart.settle()
    }

    /** Opens the row's overflow sheet, checks the bookmark row's label and clicks it. */
    private fun toggleBookmark(browse: BrowseActivity, title: String, label: Int) {
        val sheet = overflow(browse, title)
        // The label is checked before the click, so an unexpected bookmark state fails here.
        assertEquals(browse.getString(label), sheet.findViewById<TextView>(R.id.toggle_bookmark_name).text.toString())
        sheet.findViewById<View>(R.id.toggle_bookmark_layout).performClick()
        AppStart.settle()
    }

    /** Opens the row's overflow sheet and returns its view. */
    private fun overflow(browse: BrowseActivity, title: String): View {
        row(browse, title).findViewById<View>(R.id.row_overflow).performClick()
        AppStart.settle()
        // The last added dialog fragment is the sheet just opened.
        return browse.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }.requireView()
    }
}
