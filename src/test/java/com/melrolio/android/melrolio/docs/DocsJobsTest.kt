/*
 * Walks the documents area as a user would, starting from the browse screen's documents tab, and
 * then checks both the screens and what the repositories report. Before each test the server is
 * reset, RxJava's global error handler is replaced so that errors no subscriber handles are
 * collected, and the user signs in. After each test the handler is restored and the collected list
 * must be empty. The helpers at the end turn user steps into calls: rows() waits for the list,
 * open() and sheet() tap rows, fromSheet() follows the started screen, and waitFor() polls a
 * condition while advancing the main looper's clock.
 */
package com.melrolio.android.melrolio.docs

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.AppSignIn
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.models.distribution.DistributionAssignment
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The documents area's jobs from the program's start: the app (DMSApplication) signs ben, an administrator, in
 * through the login screen against the server stand-in (reset before each test), and each screen is
 * opened from the browse screen's documents tab through a row's overflow sheet, as a user does.
 */
class DocsJobsTest : AppStartTest() {
    private lateinit var browse: BrowseActivity
    private val di get() = (RuntimeEnvironment.getApplication() as DIAware).di
    /**
     * These are getters, so each read looks up the repository in the current application's
     * container.
     */
    private val folders get() = di.direct.instance<FolderRepository>()
    private val documents get() = di.direct.instance<DocumentRepository>()
    private val unhandled = mutableListOf<Throwable>()

    @Before
    fun signInToTheDocumentsTab() {
        AppStart.server!!.reset()
        // An error no subscriber handles crashes the app on a device; here it fails the test.
        RxJavaPlugins.setErrorHandler { unhandled += it }
        // The user's taps leave the device in touch mode (Robolectric starts outside it).
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true)
        // The cast fails the test unless the sign-in lands on the browse screen.
        browse = AppSignIn.signIn("ben", "Ben#2024") as BrowseActivity
        // Setting the selected item runs the navigation's selection as a tap would, switching the
        // list to documents. settle() then lets the list load.
        browse.findViewById<BottomNavigationView>(R.id.browse_bottom_navigation).selectedItemId = R.id.browse_documents_tab
        AppStart.settle()
    }

    @After
    fun noUnhandledErrors() {
        // The handler is reset before asserting, so a failed assertion still leaves the global
        // handler restored for the next test.
        RxJavaPlugins.reset()
        assertEquals(emptyList<Throwable>(), unhandled)
    }

    @Test
    fun documentInfoShowsTheDocumentsFields() {
        // The row for this document is inside the folder, so the folder is opened before its
        // sheet.
        open("Policies")
        val screen = fromSheet("Staff Handbook", R.id.document_info_layout)
        // The fields are read only once their scroll container is showing.
        waitFor("the fields") { screen.findViewById<View>(R.id.document_info_scroll_container).visibility == View.VISIBLE }
        assertEquals("Staff Handbook", screen.textOf(R.id.document_info_name_text))
        assertEquals("Rules every member of staff follows.", screen.textOf(R.id.document_info_description_text))
        // The folder name is waited on separately from the other fields.
        waitFor("the folder") { screen.textOf(R.id.document_info_folder_text) == "Policies" }
        // Only the "Due on " prefix is fixed, since the date after it is not. The message argument
        // shows the actual text if the check fails.
        assertTrue(screen.textOf(R.id.document_info_signature_due_on_text), screen.textOf(R.id.document_info_signature_due_on_text).startsWith("Due on "))
    }

    @Test
    fun aFolderIsCreatedInTheFolderPickedAnEmptyNameRefusedAndItIsRenamed() {
        open("Training")
        // The create button shows the new-folder button, and tapping that starts the create
        // screen.
        browse.findViewById<View>(R.id.fab_create).performClick()
        browse.findViewById<View>(R.id.fab_new_folder).performClick()
        // follow() returns the screen that the browse screen just started.
        val create = AppStart.follow(browse)
        // The location row's folder picker puts it in Policies instead.
        create.findViewById<View>(R.id.folder_location_container).performClick()
        val picker = create.findViewById<View>(R.id.folder_selection_view_container)
        waitFor("the folders") { "Policies" in titles(picker.findViewById(R.id.selection_recycler_view)) }
        rowOf(picker.findViewById(R.id.selection_recycler_view), "Policies").performClick()
        // Picking a row must hide the picker and return to the form before the location text is
        // checked.
        waitFor("the form") { picker.visibility == View.GONE }
        assertEquals("Policies", create.textOf(R.id.folder_location_text_view))
        // An empty name is refused: the screen says so and nothing is sent.
        val before = childNames("f-policies")
        create.menu(R.id.action_save)
        // The latest dialog is the refusal just shown. button1 is its positive button, which
        // dismisses it.
        val refusal = ShadowDialog.getLatestDialog()
        assertEquals(create.getString(R.string.folder_name_missing_error), refusal.findViewById<TextView>(android.R.id.message).text.toString())
        refusal.findViewById<View>(android.R.id.button1).performClick()
        AppStart.settle()
        assertEquals(before, childNames("f-policies"))
        create.findViewById<EditText>(R.id.folder_name_edit).setText("Induction")
        create.menu(R.id.action_save)
        // The screen finishing is taken as the sign that the save went through.
        waitFor("the created folder") { create.isFinishing }

        // Back leaves the chosen folder for the level above, where Policies is listed.
        browse.onBackPressed()
        open("Policies")
        // The rename goes through the same sheet, this time on the new folder's row, and opens the
        // general settings screen.
        val rename = fromSheet("Induction", R.id.general_layout)
        // The test waits for the loaded name before typing, so the load cannot overwrite the new
        // text.
        waitFor("the folder's name") { rename.textOf(R.id.folder_name_edit) == "Induction" }
        rename.findViewById<EditText>(R.id.folder_name_edit).setText("Onboarding")
        rename.menu(R.id.action_save)
        waitFor("the saved folder") { rename.isFinishing }
        reopen("Policies")
        assertTrue(rows().toString(), "Onboarding" in rows())
    }

    @Test
    fun aDeletedFoldersContentMovesToTheFolderPicked() {
        // The deletion starts from the folder's row at the tab's top level, without opening the
        // folder.
        sheet("Admin Only").findViewById<View>(R.id.delete_layout).performClick()
        AppStart.settle()
        // Confirming the dialog starts the screen that picks where the folder's content goes.
        ShadowDialog.getLatestDialog().findViewById<View>(android.R.id.button1).performClick()
        val screen = AppStart.follow(browse)
        val list = screen.findViewById<RecyclerView>(R.id.selection_recycler_view)
        waitFor("the folders") { titles(list).contains("Policies") }
        // The folder being deleted must not be offered as a target.
        assertTrue("Admin Only" !in titles(list))
        rowOf(list, "Policies").performClick()
        AppStart.settle()
        // The move action sits in the screen's toolbar menu, and performIdentifierAction runs it
        // as a tap would.
        screen.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.move, 0)
        waitFor("the move") { screen.isFinishing }

        open("Policies")
        assertTrue(rows().toString(), "Travel Policy" in rows())
        // runCatching turns the repository's error into a failure value. The check passes only
        // when the deleted folder's id no longer resolves.
        assertTrue(runCatching { folders.getFolder("f-admin").blockingGet() }.isFailure)
    }

    @Test
    fun aDocumentEditSavesItsTitleAndTheFolderPickedAndBrowseShowsIt() {
        open("Policies")
        val edit = fromSheet("Visitor Guide", R.id.general_layout)
        // The test waits for the loaded title before replacing it, so the load cannot overwrite
        // the typed text.
        waitFor("the document") { edit.textOf(R.id.document_name_edit) == "Visitor Guide" }
        edit.findViewById<EditText>(R.id.document_name_edit).setText("Visitor Guide 2025")
        edit.findViewById<View>(R.id.document_folder_container).performClick()
        // The folder picker is nested inside the document's folder container, and its list is
        // looked up within it.
        val picker = edit.findViewById<View>(R.id.document_folder_view_container).findViewById<RecyclerView>(R.id.selection_recycler_view)
        waitFor("the folders") { "Admin Only" in titles(picker) }
        rowOf(picker, "Admin Only").performClick()
        AppStart.settle()
        assertEquals("Admin Only", edit.textOf(R.id.document_folder_text))
        edit.menu(R.id.action_save)
        waitFor("the saved document") { edit.isFinishing }

        // Each open() loads the folder afresh. The document must appear under its new title in the
        // new folder and be gone from the old one.
        browse.onBackPressed()
        open("Admin Only")
        assertTrue(rows().toString(), "Visitor Guide 2025" in rows())
        browse.onBackPressed()
        open("Policies")
        assertTrue(rows().toString(), "Visitor Guide" !in rows())
    }

    @Test
    fun theRevisionsListShowsAndOneOpens() {
        open("Policies")
        val revisions = fromSheet("Staff Handbook", R.id.revisions_layout)
        val list = revisions.findViewById<RecyclerView>(R.id.revisions_recycler_view)
        // Both revision rows must be laid out before one is tapped.
        waitFor("the revisions") { list.texts().containsAll(listOf("Revision 1", "Revision 2")) }
        rowWith(list, "Revision 1").performClick()
        // The revision screen is started by the revisions screen, not by the browse screen, so
        // follow() is given that activity.
        val revision = AppStart.follow(revisions)
        waitFor("the revision") { revision.textOf(R.id.document_revision_name_text) == "Revision 1" }
        assertEquals("Archived", revision.textOf(R.id.document_revision_status_text))
    }

    @Test
    fun aDocumentsDistributionListsItsSubjectsAndAnAdditionAndARemovalAreSaved() {
        open("Policies")
        val screen = fromSheet("Staff Handbook", R.id.distribution_layout)
        val subjects = screen.findViewById<RecyclerView>(R.id.security_distribution_recycler_view)
        waitFor("the subjects") { "Nurses" in subjects.texts() }
        // Nurses assigned directly, Alice through Nurses, All Staff through the folder.
        assertTrue(subjects.texts().toString(), subjects.texts().containsAll(listOf("Alice Nguyen", "All Staff")))
        // The subject panel is part of the same screen and fills in when a subject row is tapped.
        val subject = screen.findViewById<View>(R.id.subject_distribution_layout)
        // Nurses no longer assigned.
        rowWith(subjects, "Nurses").performClick()
        AppStart.settle()
        // Choosing no assignment and then update stages the removal of this subject.
        subject.findViewById<View>(R.id.no_assignment_layout).performClick()
        subject.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.update, 0)
        AppStart.settle()
        // Ben found through the search and assigned.
        screen.findViewById<EditText>(R.id.search_edit_text).apply { requestFocus(); setText("ortiz") }
        val results = screen.findViewById<RecyclerView>(R.id.search_recycler_view)
        waitFor("Ben in the results") { "Ben Ortiz" in results.texts() }
        rowWith(results, "Ben Ortiz").performClick()
        AppStart.settle()
        subject.findViewById<View>(R.id.sign_layout).performClick()
        subject.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.update, 0)
        AppStart.settle()
        // The subject panel has a toolbar with the same id, so the lookup is scoped under the
        // appbar to reach the screen's own save.
        screen.findViewById<View>(R.id.appbar).findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        waitFor("the saved distribution") { screen.isFinishing }

        // Only direct assignments are compared, sorted so the server's order does not matter. The
        // removed group must be gone and the user found by the search must be present.
        val assigned = documents.getDocumentDistributions("d-handbook", Query()).blockingGet()
            .filter { it.assignment == DistributionAssignment.ASSIGN }.map { it.subject.id }
        assertEquals(listOf("u-ben", "u-carol"), assigned.sorted())
    }

    @Test
    fun backFromTheDistributionSearchReturnsToTheSubjects() {
        open("Policies")
        val screen = fromSheet("Staff Handbook", R.id.distribution_layout)
        val subjects = screen.findViewById<RecyclerView>(R.id.security_distribution_recycler_view)
        waitFor("the subjects") { "Nurses" in subjects.texts() }
        // Focusing the search field puts the screen in its search state. Back must leave that
        // state and show the subjects again instead of closing the screen.
        screen.findViewById<EditText>(R.id.search_edit_text).requestFocus()
        AppStart.settle()
        screen.onBackPressed()
        AppStart.settle()
        assertFalse(screen.isFinishing)
        assertTrue(subjects.isShown)
    }

    @Test
    fun theSecurityScreenListsThePrivilegesAndAChangeIsSaved() {
        // Opened from the folder's own sheet at the top level, the same distribution action shows
        // the folder's security.
        val screen = fromSheet("Policies", R.id.distribution_layout)
        val subjects = screen.findViewById<RecyclerView>(R.id.security_distribution_recycler_view)
        waitFor("the subjects") { "All Staff" in subjects.texts() }
        rowWith(subjects, "All Staff").performClick()
        AppStart.settle()
        val subject = screen.findViewById<View>(R.id.subject_distribution_layout)
        // A folder's privileges: none, view, audit and edit, each also cascading; All Staff may view the tree.
        val privileges = listOf(R.id.no_security_layout, R.id.view_layout, R.id.view_cascading_layout, R.id.audit_layout,
            R.id.audit_cascading_layout, R.id.edit_layout, R.id.edit_cascading_layout)
        // isShown also requires every ancestor to be visible, so each privilege row must really
        // appear on screen.
        assertTrue(privileges.all { subject.findViewById<View>(it).isShown })
        assertTrue(subject.findViewById<RadioButton>(R.id.view_cascading_radio_button).isChecked)
        // Choosing cascading edit replaces the group's cascading view privilege, and the change is
        // checked through the repository after saving.
        subject.findViewById<View>(R.id.edit_cascading_layout).performClick()
        subject.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.update, 0)
        AppStart.settle()
        screen.findViewById<View>(R.id.appbar).findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.save, 0)
        waitFor("the saved security") { screen.isFinishing }

        // single() picks the group's entry by its subject id and fails if it is missing or appears
        // twice.
        val staff = folders.getFolderSecurity("f-policies", Query()).blockingGet().single { it.subject.id == "g-staff" }
        assertEquals(UserPermissions.EDIT, staff.cascadingPermission)
    }

    // ---- the user's steps on the browse screen and the screens it opens ----

    private val list get() = browse.findViewById<View>(R.id.browse_view_layout).findViewById<RecyclerView>(R.id.browse_view_recycler_view)

    /**
     * Only the rows currently laid out as children are seen, not the adapter's whole data. Rows
     * without a row_title view are skipped.
     */
    private fun titles(list: RecyclerView) =
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.row_title)?.text?.toString() }

    /**
     * first() throws NoSuchElementException when no laid-out row has that title, which fails the
     * test.
     */
    private fun rowOf(list: RecyclerView, title: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.row_title)?.text?.toString() == title }

    /** The titles of the browse list's rows once it has loaded. */
    private fun rows(): List<String> {
        // Settles with a quiet period of 1500 ms before reading, so the list's load has time to
        // land.
        AppStart.settle(quietMillis = 1500)
        return titles(list)
    }

    /** Opens the folder of that row. */
    private fun open(folder: String) {
        // Called only for its wait, so that the list is loaded before a row is looked up.
        rows()
        rowOf(list, folder).performClick()
        AppStart.settle()
    }

    /** Back to the folder above, then into that folder again, which loads its content afresh. */
    private fun reopen(folder: String) {
        browse.onBackPressed()
        open(folder)
    }

    /** Opens the row's overflow sheet and returns its view. */
    private fun sheet(title: String): View {
        rows()
        rowOf(list, title).findViewById<View>(R.id.row_overflow).performClick()
        AppStart.settle()
        // The sheet is the last DialogFragment still added to the browse screen. Its view is
        // returned so that its actions can be clicked.
        return browse.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }.requireView()
    }

    /** Taps the sheet's action and returns the screen it starts. */
    private fun fromSheet(title: String, action: Int): Activity {
        sheet(title).findViewById<View>(action).performClick()
        return AppStart.follow(browse)
    }

    /**
     * Matches the text anywhere in the row's view tree, so it also works for rows without a
     * row_title view.
     */
    private fun rowWith(list: RecyclerView, text: String): View =
        (0 until list.childCount).map { list.getChildAt(it) }.first { text in it.texts() }

    /**
     * Runs the item as a menu tap would, then settles so that any dialog or request it starts has
     * happened.
     */
    private fun Activity.menu(id: Int) {
        onOptionsItemSelected(RoboMenuItem(id))
        AppStart.settle()
    }

    /**
     * Blocks on the repository to read a folder's children directly from the server, bypassing the
     * screens.
     */
    private fun childNames(folderId: String) = folders.getFolderContent(folderId).blockingGet().map { it.name }

    /**
     * Up to 400 rounds, each advancing the looper's clock by 25 ms and sleeping 25 ms of real
     * time. That is about 10 seconds of real time before the test fails with the awaited thing's
     * name.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            // The clock moves on too, so frames (layout) and animations run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25))
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }

    private fun Activity.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

    /**
     * Walks the view tree depth-first and collects each TextView's text. EditText is a TextView,
     * so typed text is included, and other leaf views add nothing.
     */
    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }
}
