/*
 * Tests the document viewer opened through browse, with the server reset before each test.
 * ViewerSteps.open reaches the viewer, and ViewerSteps.waitFor polls for each state the tests
 * need. The private helpers wrap what the tests repeat. shown() waits for the fragment under a
 * tag, and read() reads the file that fragment was handed. clickMenu() and sheetRow() reach the
 * toolbar, the overflow sheet and its dialogs, and share() follows the share sheet to the intent
 * it sends. Shown bytes are compared with the seed files on disk, so any change to a file on its
 * way to the screen fails the check.
 */
package com.melrolio.android.melrolio.ui.activities.document

import android.content.Intent
import android.net.Uri
import android.provider.OpenableColumns
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.melrolio.android.melrolio.AppStartTest
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.api.DocumentRevisionAPI
import com.melrolio.android.melrolio.api.ok
import com.melrolio.android.melrolio.document.viewer.HtmlDocumentFragment
import com.melrolio.android.melrolio.document.viewer.PdfDocumentFragment
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The document viewer from the program's start: alice signs in to the real app (DMSApplication), clicks a document's
 * row in the documents tab, and the viewer shows its published revision from the stand-in: a PDF in the
 * PDF fragment (to an editor, the revision selector lists its revisions), an HTML page in the web view, an
 * audio file in the player; a document that requires a signature is signed with the user's password, after
 * its required reading time has counted down; the toolbar's search finds text in the PDF, the overflow
 * sheet's reader view takes a text size, and the share sheet offers the file to other apps (a Word file,
 * shown as the server's PDF rendition, also as the original through the file stream provider).
 */
class DocumentViewerStartTest : AppStartTest() {

    @Before
    fun seed() = AppStart.server!!.reset()

    @Test
    fun aPdfDocumentRowOpensTheDownloadedFileInThePdfViewer() {
        // Opens Staff Handbook inside the Policies folder.
        val viewer = ViewerSteps.open("Policies", "Staff Handbook")
        val pdf = shown(viewer, "document_tag")
        assertTrue("shown: $pdf", pdf is PdfDocumentFragment)
        // The bytes the fragment was handed equal the seed file the server serves.
        assertEquals(seedFile("handbook-v2.pdf"), read(pdf))
        assertEquals("Staff Handbook", viewer.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun toAnEditorTheRevisionSelectorListsTheRevisionsWithThePublishedOneSelected() {
        // Opened by an editor, for whom the revision selector shows.
        val viewer = ViewerSteps.open("Policies", "Staff Handbook", user = "ben" to "Ben#2024")
        shown(viewer, "document_tag")
        val revisions = viewer.findViewById<Spinner>(R.id.spinner_revision)
        assertEquals(View.VISIBLE, revisions.visibility)
        // Position 0 is left out, and the dates are sorted so the adapter's order does not matter.
        assertEquals(listOf("Revision 1", "Revision 2"), (1 until revisions.adapter.count).map {
            revisions.adapter.getDropDownView(it, null, revisions).findViewById<TextView>(R.id.revision_date).text.toString() }.sorted())
        // The selected view joins the published status with the revision in brackets.
        assertEquals(viewer.getString(R.string.document_status_published) + " (Revision 2)", revisions.adapter
            .getView(revisions.selectedItemPosition, null, revisions).findViewById<TextView>(R.id.text_selected).text.toString())
    }

    @Test
    fun anHtmlDocumentRowShowsTheFileInTheWebView() {
        val html = shown(ViewerSteps.open("Policies", "Visitor Guide"), "document_tag")
        assertTrue("shown: $html", html is HtmlDocumentFragment)
        assertEquals(seedFile("visitor-guide.html"), read(html))
        // The web view loads the very URI the fragment was given.
        assertEquals(html.requireArguments().getParcelable<Uri>("ARG_FILE_URI").toString(),
            shadowOf(html.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun anAudioDocumentRowLoadsTheServedFileIntoThePlayer() {
        // The media fragment is found under its own tag, not document_tag.
        val media = shown(ViewerSteps.open("Policies", "Safety", "Fire Safety Briefing"), "MediaDocumentFragment")
        val player = media.requireView().findViewById<PlayerView>(R.id.media_exo_player_view).player!!
        // Waiting for an error as well as for readiness ends the wait early when loading fails.
        ViewerSteps.waitFor("the player") { player.playbackState == Player.STATE_READY || player.playerError != null }
        // the MP3 of the published revision, fetched with the signed-in client: about one second long
        assertEquals(null, player.playerError)
        // The duration is in milliseconds, so any length from 1000 to 1999 ms gives 1.
        assertEquals(1, (player.duration / 1000).toInt())
    }

    @Test
    fun aDocumentThatRequiresASignatureIsSignedWithThePasswordAfterAWrongOneShowsTheError() {
        val viewer = ViewerSteps.open("Policies", "Staff Handbook")
        val sign = viewer.findViewById<Button>(R.id.requirement_button)
        // The button shows the sign label only once the requirement is ready.
        ViewerSteps.waitFor("the sign button") { sign.isShown && sign.text == viewer.getString(R.string.document_requirement_button_sign) }
        sign.performClick()
        // The dialog is looked up on every call, because it changes and finally goes away.
        val dialog = { (viewer.supportFragmentManager.findFragmentByTag("CredentialsSignFragment") as DialogFragment?)?.dialog }
        ViewerSteps.waitFor("the password form") { dialog()?.findViewById<View>(R.id.credentials_sign_password_container)?.isShown == true }
        fun signWith(password: String) {
            dialog()!!.findViewById<EditText>(R.id.credentials_sign_password).setText(password)
            dialog()!!.findViewById<View>(R.id.credentials_sign_button_sign).performClick()
        }

        signWith("wrong")
        val failed = viewer.getString(R.string.document_sign_txt_failed_signing_document_try_again)
        ViewerSteps.waitFor("the error") {
            // The error shows as a snackbar in the dialog's own window, not in the activity's.
            dialog()!!.window!!.decorView.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString() == failed
        }
        // A wrong password leaves the server's signature unsigned.
        assertNull(signature().lastSignedOn)
        signWith("Alice#2024")
        // The dialog closes only after a successful signing.
        ViewerSteps.waitFor("the dialog to close") { dialog() == null }
        assertNotNull(signature().lastSignedOn)
    }

    @Test
    fun aSearchInTheOpenedPdfReportsItsHits() {
        val viewer = ViewerSteps.open("Policies", "Staff Handbook")
        val pdf = shown(viewer, "document_tag")
        // clickMenu waits until the search item is visible before acting on it.
        clickMenu(viewer, R.id.action_search)
        val input = viewer.findViewById<EditText>(R.id.search_input)
        input.setText("hand")
        // The keyboard's search action starts the search.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)

        val counter = viewer.findViewById<TextView>(R.id.search_result_iterator_text_view)
        ViewerSteps.waitFor("the hits") { counter.isShown }
        // There are two hits with the first one current; both are on page 1, hence the "1:"
        // prefixes.
        assertEquals("1 of 2", counter.text.toString())
        val results = pdf.requireView().findViewById<ListView>(R.id.search_results_view)
        assertEquals(listOf("1: Staff Handbook Revision 2. Hand hygiene:", "1: Staff Handbook Revision 2. Hand hygiene: wash for twenty seco"),
            (0 until results.adapter.count).map { results.adapter.getItem(it).toString() })
        // Moving on makes the second hit current.
        viewer.findViewById<View>(R.id.next_match_button).performClick()
        ViewerSteps.waitFor("the next hit") { counter.text.toString() == "2 of 2" }
    }

    @Test
    fun theReaderViewTakesTheTextSizeChosenFromItsMenu() {
        val viewer = ViewerSteps.open("Policies", "Staff Handbook")
        val pdf = shown(viewer, "document_tag") as PdfDocumentFragment
        // The reader view is reached from the overflow sheet.
        sheetRow(viewer, "DocumentViewerOverflow", R.id.reader_view_layout).performClick()
        val reader = pdf.requireView().findViewById<View>(R.id.reflow_control_container)
        ViewerSteps.waitFor("the reader view") { reader.isShown }
        // The toolbar title changes to the reader view's title.
        assertEquals(viewer.getString(R.string.document_viewer_reader_view_title), viewer.findViewById<TextView>(R.id.title).text.toString())

        clickMenu(viewer, R.id.action_text_size)
        sheetRow(viewer, "TextSizeSelectorDialogFragment", R.id.textSizeButton150).performClick()
        // Waits until the fragment holds 150 before the text is measured.
        ViewerSteps.waitFor("the text size") { pdf.textSizeInPercent == 150 }
        // The reflow control's first child holds the page text view as its own first child.
        val page = reader.findViewById<ViewGroup>(R.id.reflow_control).getChildAt(0).let { (it as ViewGroup).getChildAt(0) as TextView }
        assertTrue(page.text.toString(), page.text.contains("Hand hygiene: wash for twenty seconds."))
        // At 150% the text must measure 24 sp in pixels for this screen, within 0.01 px.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24f, viewer.resources.displayMetrics), page.textSize, 0.01f)
    }

    @Test
    fun aTimedRequirementCountsDownAndThenLetsTheUserSign() {
        // A reading time of 8 is set on the published revision before the document is opened.
        AppStart.server!!.setSignatureTimer("r-handbook-2", 8)
        val viewer = ViewerSteps.open("Policies", "Staff Handbook")
        val button = viewer.findViewById<Button>(R.id.requirement_button)
        val shown = mutableListOf<String>()
        // Consecutive equal labels are kept once, so each countdown step appears a single time.
        button.doAfterTextChanged { if (shown.lastOrNull() != it.toString()) shown += it.toString() }
        val sign = viewer.getString(R.string.document_requirement_button_sign)
        ViewerSteps.waitFor("the sign button") { button.isShown && button.text.toString() == sign }
        // Only the last four labels count: the final seconds and then the sign label.
        assertEquals(listOf("00:02", "00:01", "00:00", sign), shown.takeLast(4))

        button.performClick()
        ViewerSteps.waitFor("the password form") {
            (viewer.supportFragmentManager.findFragmentByTag("CredentialsSignFragment") as DialogFragment?)?.dialog
                ?.findViewById<View>(R.id.credentials_sign_password_container)?.isShown == true
        }
    }

    @Test
    fun shareOffersTheDownloadedFileThroughTheFileProvider() {
        val viewer = ViewerSteps.open("Policies", "Staff Handbook")
        // Waiting for the document fragment first means the file is shown before sharing starts.
        shown(viewer, "document_tag")
        val uri = share(viewer, R.id.share_layout, R.id.share_name, "Share as PDF")
        // The plain file goes out through the app's file provider.
        assertEquals("content://com.melrolio.android.melrolio.fileprovider", "${uri.scheme}://${uri.authority}")
        assertEquals(seedFile("handbook-v2.pdf"), RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.use { it.readBytes() }.toList())
    }

    @Test
    fun shareOriginalLetsAnotherAppReadTheWordFileThroughTheFileStreamProvider() {
        // a Word file is shown as the server's PDF rendition of it
        val viewer = ViewerSteps.open("Training", "Annual Leave Form")
        val pdf = shown(viewer, "document_tag")
        assertTrue("shown: $pdf", pdf is PdfDocumentFragment)
        // ISO 8859-1 maps each byte to one char, so the PDF text-showing operator can be searched
        // as a string.
        assertTrue(String(read(pdf).toByteArray(), Charsets.ISO_8859_1).contains("(Ask your manager for leave two weeks ahead.) Tj"))
        val uri = share(viewer, R.id.share_original_layout, R.id.share_original_name, "Share original DOCX")
        // The original file goes through the streaming provider instead.
        assertEquals("content://com.melrolio.android.melrolio.filestreamprovider.provider", "${uri.scheme}://${uri.authority}")
        val resolver = RuntimeEnvironment.getApplication().contentResolver
        // The provider reports the display name and the size before any read.
        val size = resolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals("Annual Leave Form.docx", it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE))
        }
        // the provider streams the file as the server serves it; read until the announced size has come
        val read = ByteArrayOutputStream()
        // Each poll copies what has arrived so far, and the wait ends once the announced size is
        // reached.
        resolver.openInputStream(uri)!!.use { stream -> ViewerSteps.waitFor("the streamed file") { stream.copyTo(read); read.size() >= size } }
        assertEquals(seedFile("annual-leave.docx"), read.toByteArray().toList())
    }

    /** Clicks an item of the viewer's toolbar menu once the screen shows it. */
    private fun clickMenu(viewer: DocumentViewerActivity, id: Int) {
        val menu = viewer.findViewById<Toolbar>(R.id.toolbar).menu
        // An item can be missing or hidden until the screen sets up its menu, so the click waits
        // for it to be visible.
        ViewerSteps.waitFor("the menu item ${viewer.resources.getResourceEntryName(id)}") { menu.findItem(id)?.isVisible == true }
        menu.performIdentifierAction(id, 0)
    }

    /** A row of the sheet or dialog the viewer shows under [tag] (its overflow sheet is opened from the menu). */
    private fun sheetRow(viewer: DocumentViewerActivity, tag: String, row: Int): View {
        // Only the overflow sheet is opened here; a sheet under any other tag must already be
        // showing.
        if (tag == "DocumentViewerOverflow") clickMenu(viewer, R.id.action_overflow)
        // The row is looked up on each poll, since the fragment or its view may not exist yet.
        val sheet = { viewer.supportFragmentManager.findFragmentByTag(tag)?.view?.findViewById<View>(row) }
        ViewerSteps.waitFor("the row in $tag") { sheet()?.isShown == true }
        return sheet()!!
    }

    /**
     * Opens the share sheet from the viewer's overflow sheet and clicks its [row], which reads [label]; the
     * stream of the share intent inside the chooser the app starts.
     */
    private fun share(viewer: DocumentViewerActivity, row: Int, labelId: Int, label: String): Uri {
        sheetRow(viewer, "DocumentViewerOverflow", R.id.share_layout).performClick()
        val share = sheetRow(viewer, "DocumentShareSheet", row)
        assertEquals(label, share.findViewById<TextView>(labelId).text.toString())
        share.performClick()
        // The chooser is started from the application, so the application's shadow holds its
        // intent.
        val chooser = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The send intent is wrapped inside the chooser as its extra.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    /** The handbook's signature as the server holds it for alice. */
    private fun signature() = (RuntimeEnvironment.getApplication() as DIAware).di.direct.instance<DocumentRevisionAPI>()
        .getRevision("d-handbook", "r-handbook-2").ok().data!!.callingContext.signature!!

    private fun shown(viewer: DocumentViewerActivity, tag: String): Fragment {
        // Waits only for the fragment itself; callers wait for its view or contents separately.
        ViewerSteps.waitFor("the document") { viewer.supportFragmentManager.findFragmentByTag(tag) != null }
        return viewer.supportFragmentManager.findFragmentByTag(tag)!!
    }

    private fun read(fragment: Fragment): List<Byte> {
        // The viewer hands the fragment the file to show as a content URI argument.
        val uri = fragment.requireArguments().getParcelable<Uri>("ARG_FILE_URI")!!
        return RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.use { it.readBytes() }.toList()
    }

    /**
     * The seed folder is read relative to the working directory the tests run in.
     */
    private fun seedFile(name: String) = File("stubs/server/seed/files/$name").readBytes().toList()
}
