package com.melrolio.android.melrolio.document.viewer

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.browse.action.ReflowEvent
import com.melrolio.android.melrolio.browse.action.documentReflowEventModule
import com.melrolio.android.melrolio.browse.action.documentSearchEventModule
import com.melrolio.android.melrolio.browse.action.documentTouchEventModule
import com.melrolio.android.melrolio.encryption.menuManagerModule
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.o.sync.SyncState
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/**
 * The PDF viewer fragment (PdfDocumentFragment with its presenter) over the PDF SDK stand-in, driven
 * through the viewer's search and reflow buses: a small real PDF (page 1 plain, page 2
 * Flate-compressed) is opened, a word is found on its page, and the reader view takes a text size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = PdfViewerTestApp::class)
class PdfSearchTest {
    private val app get() = RuntimeEnvironment.getApplication() as PdfViewerTestApp
    private lateinit var fragment: PdfDocumentFragment

    @Before
    fun open() {
        val pdf = File(app.cacheDir, "report.pdf").apply { writeBytes(PdfSearchTest::class.java.getResource("/pdf/report.pdf")!!.readBytes()) }
        val host = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        fragment = PdfDocumentFragment.newInstance(Uri.fromFile(pdf), "Report")
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment, "document_tag").commitNow()
        idle()
    }

    @Test
    fun aSearchReportsItsHits() {
        val search = app.di.direct.instance<EventBus<DocumentSearchEvent>>()
        val finished = search.asObservable().ofType(DocumentSearchEvent.OnSearchFinished::class.java).test()

        search.post(DocumentSearchEvent.OnSearch("BUDGET"))
        idle()

        val hits = finished.values().last().results
        assertEquals(listOf(2), hits.map { it.pageNum })
        assertEquals("The budget was approved.", hits[0].ambientStr)
    }

    @Test
    fun theReaderViewTakesTheChosenTextSize() {
        val reflow = app.di.direct.instance<EventBus<ReflowEvent>>()

        reflow.post(ReflowEvent.ReflowEnded)
        reflow.post(ReflowEvent.OnTextSizeChanged(150))
        idle()

        assertEquals(View.VISIBLE, fragment.requireView().findViewById<View>(R.id.reflow_control_container).visibility)
        assertEquals(150, fragment.textSizeInPercent)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}

/** An application whose container holds what the PDF fragment takes from the app's: the viewer buses, menus, requirement state and download cache. */
class PdfViewerTestApp : Application(), DIAware {
    override val di = DI.lazy {
        bind<Context>() with provider { this@PdfViewerTestApp }
        bind<File>(tag = "CACHE_DISK_FILE") with singleton { File(cacheDir, "downloadCache").apply { mkdirs() } }
        bind<SyncState>() with singleton { SyncState() }
        import(menuManagerModule)
        import(documentSearchEventModule)
        import(documentReflowEventModule)
        import(documentTouchEventModule)
    }
}
