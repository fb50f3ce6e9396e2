package com.melrolio.android.melrolio.docs

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.models.ccmp.CCMPObject
import com.melrolio.android.melrolio.models.ccmp.ObjectType
import com.melrolio.android.melrolio.ui.activities.DistributionActivity
import com.melrolio.android.melrolio.ui.activities.document.DocumentInfoActivity
import com.melrolio.android.melrolio.ui.activities.folder.FolderDeletionActivity
import com.melrolio.android.melrolio.ui.activities.folder.FolderManagementActivity
import io.reactivex.plugins.RxJavaPlugins
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog
import standin.keystore.AndroidKeyStoreStandIn

/**
 * Issue 8's jobs through the app's own document info, folder management and folder deletion screens
 * and their presenters and repositories against the server stand-in, signed in as ben (an administrator),
 * started with the extras the browse screen and its overflow sheets give them.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DocsTestApp::class)
class DocsJobsTest {
    private lateinit var standIn: StandIn
    private val app get() = RuntimeEnvironment.getApplication()
    private val folders: FolderRepository get() = (app as DIAware).di.direct.instance()
    private val gson: Gson get() = (app as DIAware).di.direct.instance()

    @Before
    fun start() {
        AndroidKeyStoreStandIn.install()
        standIn = StandIn()
        standIn.signIn("ben", "Ben#2024")
        DocsTestApp.standIn = standIn
        // An error no subscriber handles crashes the app on a device; here it fails the test.
        RxJavaPlugins.setErrorHandler { unhandled += it }
    }

    @After
    fun stop() {
        RxJavaPlugins.reset()
        DocsTestApp.standIn = null
        standIn.stop()
        assertEquals(emptyList<Throwable>(), unhandled)
    }

    private val unhandled = mutableListOf<Throwable>()

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(400) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }

    private fun <A : Activity> launch(type: Class<A>, extras: Intent.() -> Unit): A =
        Robolectric.buildActivity(type, Intent(app, type).apply(extras)).setup().visible().get()

    private fun Activity.textOf(id: Int): String = findViewById<TextView>(id).text.toString()

    private fun View.texts(): List<String> = when (this) {
        is TextView -> listOf(text.toString())
        is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).texts() }
        else -> emptyList()
    }

    private fun childNames(folderId: String) = folders.getFolderContent(folderId).blockingGet().map { it.name }

    @Test
    fun documentInfoShowsTheDocumentsFields() {
        val screen = launch(DocumentInfoActivity::class.java) { putExtra("EXTRA_DOCUMENT_ID", "d-handbook") }
        waitFor("the fields") { screen.findViewById<View>(R.id.document_info_scroll_container).visibility == View.VISIBLE }
        assertEquals("Staff Handbook", screen.textOf(R.id.document_info_name_text))
        assertEquals("Rules every member of staff follows.", screen.textOf(R.id.document_info_description_text))
    }

    @Test
    fun aFolderIsCreatedAnEmptyNameRefusedAndItIsRenamed() {
        val parent = folders.getFolder("f-training").blockingGet()
        val create = launch(FolderManagementActivity::class.java) {
            putExtra("folder_is_management_arg", false)
            putExtra("parent_folder_arg", gson.toJson(parent))
            putExtra("parent_folder_root_arg", false)
        }
        // An empty name is refused: the screen says so and nothing is sent.
        val before = childNames("f-training")
        create.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        shadowOf(Looper.getMainLooper()).idle()
        val refusal = ShadowDialog.getLatestDialog()
        assertEquals(create.getString(R.string.folder_name_missing_error), refusal.findViewById<TextView>(android.R.id.message).text.toString())
        refusal.findViewById<View>(android.R.id.button1).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, childNames("f-training"))
        create.findViewById<EditText>(R.id.folder_name_edit).setText("Induction")
        create.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        waitFor("the created folder") { create.isFinishing }
        val created = folders.getFolderContent("f-training").blockingGet().single { it.name == "Induction" }

        val rename = launch(FolderManagementActivity::class.java) {
            putExtra("folder_id_arg", created.id)
            putExtra("folder_is_management_arg", true)
        }
        waitFor("the folder's name") { rename.textOf(R.id.folder_name_edit) == "Induction" }
        rename.findViewById<EditText>(R.id.folder_name_edit).setText("Onboarding")
        rename.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        waitFor("the saved folder") { rename.isFinishing }
        assertEquals("Onboarding", folders.getFolder(created.id).blockingGet().name)
    }

    @Test
    fun aDeletedFoldersContentMovesToTheChosenFolder() {
        val admin = folders.getFolder("f-admin").blockingGet()
        val screen = launch(FolderDeletionActivity::class.java) {
            putExtra("extra_current_folder", gson.toJson(admin))
            putExtra("extra_current_folder_content", gson.toJson(folders.getFolderContent("f-admin").blockingGet()))
        }
        val list = screen.findViewById<RecyclerView>(R.id.selection_recycler_view)
        fun row(name: String) = (0 until list.childCount).map { list.getChildAt(it) }
            .firstOrNull { row -> row.findViewById<TextView>(R.id.row_title)?.text?.toString() == name }
        waitFor("the folders") { row("Policies") != null }
        assertTrue((0 until list.childCount).none { list.getChildAt(it).findViewById<TextView>(R.id.row_title)?.text?.toString() == "Admin Only" })
        row("Policies")!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val toolbar = screen.findViewById<Toolbar>(R.id.toolbar)
        toolbar.menu.performIdentifierAction(R.id.move, 0)
        waitFor("the move") { screen.isFinishing }
        assertTrue("Travel Policy" in childNames("f-policies"))
        assertTrue(runCatching { folders.getFolder("f-admin").blockingGet() }.isFailure)
    }

    @Test
    fun aDocumentsDistributionListsItsSubjects() {
        val screen = launch(DistributionActivity::class.java) {
            putExtra("extra_distribution_ccmp_object", gson.toJson(CCMPObject("d-handbook", objectType = ObjectType.DOCUMENT)))
        }
        waitFor("the subjects") { screen.window.decorView.texts().let { "Nurses" in it && it.any { t -> t.startsWith("Carol") } } }
    }
}
