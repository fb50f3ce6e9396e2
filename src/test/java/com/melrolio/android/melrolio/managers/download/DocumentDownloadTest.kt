package com.melrolio.android.melrolio.managers.download

import android.os.Environment
import com.melrolio.android.melrolio.api.DocumentRevisionAPI
import com.melrolio.android.melrolio.api.DownloadAPI
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.ok
import com.melrolio.android.melrolio.browse.action.DocumentViewerEvent
import com.melrolio.android.melrolio.browse.action.DownloadProgressEventModule
import com.melrolio.android.melrolio.document.presenter.DocumentViewerPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.melrolio.android.melrolio.documentviewer2.DocumentView
import com.melrolio.android.melrolio.documentviewer2.DocumentView.DocumentViewAction
import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.models.ccmp.document.getMediaUrl
import com.melrolio.android.melrolio.models.ccmp.document.getTempDocumentFile
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.store2.DownloadStoreModule
import com.melrolio.android.melrolio.util.storage.diskSpaceModule
import io.reactivex.subjects.BehaviorSubject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.nio.file.Files
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's download modules (cache, tracker, revision download tasks) fetching revision files from
 * the stand-in server, and the viewer presenter that picks how a downloaded revision is shown.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentDownloadTest {
    private val standIn = StandIn()
    private val cacheDir: File = Files.createTempDirectory("viewer-cache").toFile()
    private val fileRequests = AtomicInteger()

    private val di = DI {
        import(downloadManagerModule)
        import(downloadableDocumentRevisionModule)
        import(DownloadStoreModule.module)
        import(DownloadProgressEventModule.module)
        import(diskSpaceModule)
        bind<File>(tag = "CACHE_DISK_FILE") with instance(cacheDir)
        // The app's DownloadAPI for a download tag (apiModule), counting the file requests.
        bind<DownloadAPI>() with factory { tag: String -> counting(standIn.di.direct.factory<String, DownloadAPI>()(tag)) }
    }
    private val cache: DownloadCache = di.direct.instance()
    private val task: (DocumentRevision) -> DocumentRevisionDisplayDownload = di.direct.factory()

    @Before
    fun signIn() {
        // a device with room for the files (the download tasks check the free space first)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        standIn.signIn("ben", "Ben#2024")
    }

    @After
    fun stop() {
        standIn.stop()
        cacheDir.deleteRecursively()
    }

    @Test
    fun aRevisionIsDownloadedOnceAndThenServedFromTheCache() {
        val handbook = revision("d-handbook", "r-handbook-2")

        assertEquals(DownloadState.Finished, cache.download(task(handbook)).blockingLast())
        assertTrue(handbook.getTempDocumentFile(cacheDir).readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        assertEquals(DownloadState.Finished, cache.download(task(handbook)).blockingLast())

        assertEquals(1, fileRequests.get())
    }

    @Test
    fun theViewerShowsPdfAsPdfAnHtmlPageAsHtmlAndPlaysAudio() {
        assertEquals(DocumentViewAction.DisplayDocument("file:/pdf", "Staff Handbook", true),
            shown(revision("d-handbook", "r-handbook-2"), "file:/pdf", "Staff Handbook"))
        assertEquals(DocumentViewAction.DisplayDocument("file:/html", "Visitor Guide", false),
            shown(revision("d-visitors", "r-visitors-1"), "file:/html", "Visitor Guide"))
        val briefing = revision("d-briefing", "r-briefing-1")
        val stream = briefing.getMediaUrl(standIn.di.direct.instance("POWER_DMS_API_URL"))
        assertEquals(DocumentViewAction.DisplayMedia(stream), shown(briefing, stream, "Fire Safety Briefing"))
    }

    /** What the viewer presenter shows once it has opened the revision. */
    private fun shown(revision: DocumentRevision, uri: String, name: String): DocumentViewAction {
        val actions = mutableListOf<DocumentViewAction>()
        val bus = BehaviorEventBus<DocumentViewerEvent>(BehaviorSubject.create())
        DocumentViewerPresenter(cache, bus).attachView(object : DocumentView {
            override fun dispatch(viewAction: DocumentViewAction) {
                actions += viewAction
            }

            override fun getString(res: Int) = ""
            override fun getString(res: Int, vararg args: Any?) = ""
        })
        bus.post(DocumentViewerEvent(DocumentLoadStep.RevisionChange, downloadable = task(revision),
            uriString = uri, docName = name, docType = revision.file?.fileExtension))
        return actions.last()
    }

    private fun revision(documentId: String, revisionId: String): DocumentRevision =
        standIn.api<DocumentRevisionAPI>().getRevision(documentId, revisionId).ok().data!!

    private fun counting(api: DownloadAPI) = object : DownloadAPI by api {
        override fun getDocumentRevisionFilePDFConversion(documentId: String, revisionId: String) =
            api.getDocumentRevisionFilePDFConversion(documentId, revisionId).doOnSubscribe { fileRequests.incrementAndGet() }

        override fun getDocumentRevisionFileForDisplay(documentId: String, revisionId: String) =
            api.getDocumentRevisionFileForDisplay(documentId, revisionId).doOnSubscribe { fileRequests.incrementAndGet() }
    }
}
