package com.melrolio.android.melrolio.ui.activities.document

import android.net.Uri
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import com.melrolio.android.melrolio.AppStart
import com.melrolio.android.melrolio.AppStartRunner
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.document.viewer.HtmlDocumentFragment
import com.melrolio.android.melrolio.document.viewer.PdfDocumentFragment
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * Issue 7 from the program's start: alice signs in to the real app (DMSApplication), clicks a document's
 * row in the documents tab, and the viewer shows its published revision from the stand-in: a PDF in the
 * PDF fragment, an HTML page in the web view, an audio file in the player.
 */
@RunWith(AppStartRunner::class)
class DocumentViewerStartTest {

    @Before
    fun seed() = AppStart.server!!.reset()

    @Test
    fun aPdfDocumentRowOpensTheDownloadedFileInThePdfViewer() {
        val viewer = ViewerSteps.open("Policies", "Staff Handbook")
        val pdf = shown(viewer, "document_tag")
        assertTrue("shown: $pdf", pdf is PdfDocumentFragment)
        assertEquals(seedFile("handbook-v2.pdf"), read(pdf))
        assertEquals("Staff Handbook", viewer.findViewById<TextView>(R.id.title).text.toString())
    }

    @Test
    fun anHtmlDocumentRowShowsTheFileInTheWebView() {
        val html = shown(ViewerSteps.open("Policies", "Visitor Guide"), "document_tag")
        assertTrue("shown: $html", html is HtmlDocumentFragment)
        assertEquals(seedFile("visitor-guide.html"), read(html))
        assertEquals(html.requireArguments().getParcelable<Uri>("ARG_FILE_URI").toString(),
            shadowOf(html.requireView().findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }

    @Test
    fun anAudioDocumentRowLoadsTheServedFileIntoThePlayer() {
        val media = shown(ViewerSteps.open("Policies", "Safety", "Fire Safety Briefing"), "MediaDocumentFragment")
        val player = media.requireView().findViewById<PlayerView>(R.id.media_exo_player_view).player!!
        ViewerSteps.waitFor("the player") { player.playbackState == Player.STATE_READY || player.playerError != null }
        // the MP3 of the published revision, fetched with the signed-in client: about one second long
        assertEquals(null, player.playerError)
        assertEquals(1, (player.duration / 1000).toInt())
    }

    private fun shown(viewer: DocumentViewerActivity, tag: String): Fragment {
        ViewerSteps.waitFor("the document") { viewer.supportFragmentManager.findFragmentByTag(tag) != null }
        return viewer.supportFragmentManager.findFragmentByTag(tag)!!
    }

    private fun read(fragment: Fragment): List<Byte> {
        val uri = fragment.requireArguments().getParcelable<Uri>("ARG_FILE_URI")!!
        return RuntimeEnvironment.getApplication().contentResolver.openInputStream(uri)!!.use { it.readBytes() }.toList()
    }

    private fun seedFile(name: String) = File("stubs/server/seed/files/$name").readBytes().toList()

    companion object {
        @BeforeClass @JvmStatic
        fun serverUp() = AppStart.serverUp()

        @AfterClass @JvmStatic
        fun serverDown() = AppStart.serverDown()
    }
}
