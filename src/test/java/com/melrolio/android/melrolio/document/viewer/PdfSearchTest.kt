package com.melrolio.android.melrolio.document.viewer

import android.net.Uri
import com.soldebex.pdf.PDFViewCtrl
import com.melrolio.android.melrolio.ui.widget.document.DocumentSearchResultsView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import java.io.File

/**
 * The PDF viewer's search (PdfDocumentFragment.runSearch) through its results view
 * (DocumentSearchResultsView, which hands the hits on) over the PDF SDK stand-in: a small real PDF
 * (page 1 plain, page 2 Flate-compressed) is opened and a word is found on its page.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PdfSearchTest {

    @Test
    fun searchFindsAWordOnItsPage() {
        val context = RuntimeEnvironment.getApplication()
        val pdfView = PDFViewCtrl(context)
        pdfView.openUri(Uri.fromFile(File(javaClass.getResource("/pdf/report.pdf")!!.toURI())), null)
        val resultsView = DocumentSearchResultsView(context)
        resultsView.setPdfViewCtrl(pdfView)

        resultsView.search("BUDGET")
        val found = resultsView.resultsSubject.value

        assertEquals(2, pdfView.doc.pageCount)
        assertEquals(listOf(2), found!!.map { it.pageNum })
        assertEquals("The budget was approved.", found!![0].ambientStr)
    }
}
