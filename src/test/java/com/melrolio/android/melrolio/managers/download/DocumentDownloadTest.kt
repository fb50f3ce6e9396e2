/*
 * Builds a small Kodein graph from the app's download modules and binds to it a cache directory
 * and a DownloadAPI factory that wraps StandIn's API in a request counter. Each test registers
 * free disk space and signs in on StandIn first. A revision fetched through DocumentRevisionAPI
 * becomes a download task through the injected factory and is handed to DownloadCache, while
 * fileRequests counts every subscription to a file endpoint. After each test StandIn stops and the
 * cache directory is deleted, so every test starts with no cached files.
 */
package com.melrolio.android.melrolio.managers.download

import android.os.Environment
import org.kodein.di.singleton
import org.robolectric.RuntimeEnvironment
import com.melrolio.android.melrolio.api.DocumentRevisionAPI
import com.melrolio.android.melrolio.api.DownloadAPI
import com.melrolio.android.melrolio.api.StandIn
import com.melrolio.android.melrolio.api.ok
import com.melrolio.android.melrolio.browse.action.DownloadProgressEventModule
import com.melrolio.android.melrolio.models.ccmp.document.getTempDocumentFile
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.store2.DownloadStoreModule
import com.melrolio.android.melrolio.util.storage.diskSpaceModule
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
import java.util.concurrent.atomic.AtomicInteger

/**
 * The app's download modules (cache, tracker, revision download tasks) fetching revision files from
 * the stand-in server once. (Opening a PDF, HTML or audio document, the revision selector and sharing
 * the file run from the program's start: DocumentViewerStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentDownloadTest {
    /**
     * A new StandIn is made for each test, because JUnit creates a new instance of the class per
     * test method.
     */
    private val standIn = StandIn()
    // the download cache where DMSApplication puts it (the FileProvider's paths cover it)
    private val cacheDir: File by lazy { File(RuntimeEnvironment.getApplication().cacheDir, "downloadCache").apply { mkdirs() } }
    /**
     * Counts subscriptions, not completions, so a download that the cache answers without calling
     * the API leaves it unchanged.
     */
    private val fileRequests = AtomicInteger()

    /**
     * Lazy, so the graph is built on first use, after signIn has run.
     */
    private val di by lazy { DI {
        import(downloadManagerModule)
        import(downloadableDocumentRevisionModule)
        import(DownloadStoreModule.module)
        import(DownloadProgressEventModule.module)
        import(diskSpaceModule)
        // The modules look up the cache directory by this tag; binding it as a singleton makes
        // every download write into the directory that the test deletes afterwards.
        bind<File>(tag = "CACHE_DISK_FILE") with singleton { cacheDir }
        // The app's DownloadAPI for a download tag (apiModule), counting the file requests.
        bind<DownloadAPI>() with factory { tag: String -> counting(standIn.di.direct.factory<String, DownloadAPI>()(tag)) }
    } }
    /**
     * Resolved from the same graph as the tasks, so the cache and the tasks share the store and
     * the progress events.
     */
    private val cache: DownloadCache by lazy { di.direct.instance() }
    /**
     * Kodein factory that turns a DocumentRevision into its display download task.
     */
    private val task: (DocumentRevision) -> DocumentRevisionDisplayDownload by lazy { di.direct.factory() }

    @Before
    fun signIn() {
        // a device with room for the files (the download tasks check the free space first)
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100_000, 100_000, 100_000)
        // Signs in so the API calls made by the graph carry a valid session.
        standIn.signIn("ben", "Ben#2024")
    }

    @After
    fun stop() {
        standIn.stop()
        // Deletes the downloaded files so the next test cannot find this test's files in the
        // cache.
        cacheDir.deleteRecursively()
    }

    @Test
    fun aRevisionIsDownloadedOnceAndThenServedFromTheCache() {
        val handbook = revision("d-handbook", "r-handbook-2")

        // blockingLast waits for the download's final state.
        assertEquals(DownloadState.Finished, cache.download(task(handbook)).blockingLast())
        // ISO_8859_1 maps every byte to one character, so the binary file reads without decoding
        // errors and its leading PDF marker can be checked.
        assertTrue(handbook.getTempDocumentFile(cacheDir).readText(Charsets.ISO_8859_1).startsWith("%PDF"))
        assertEquals(DownloadState.Finished, cache.download(task(handbook)).blockingLast())

        // One request across two downloads shows that the second download was answered from the
        // cache.
        assertEquals(1, fileRequests.get())
    }

    /**
     * ok() and the non-null assertion make the test fail if the server returns no revision.
     */
    private fun revision(documentId: String, revisionId: String): DocumentRevision =
        standIn.api<DocumentRevisionAPI>().getRevision(documentId, revisionId).ok().data!!

    /**
     * Kotlin delegation forwards every other DownloadAPI method unchanged; only the two file
     * endpoints are wrapped.
     */
    private fun counting(api: DownloadAPI) = object : DownloadAPI by api {
        override fun getDocumentRevisionFilePDFConversion(documentId: String, revisionId: String) =
            api.getDocumentRevisionFilePDFConversion(documentId, revisionId).doOnSubscribe { fileRequests.incrementAndGet() }

        override fun getDocumentRevisionFileForDisplay(documentId: String, revisionId: String) =
            api.getDocumentRevisionFileForDisplay(documentId, revisionId).doOnSubscribe { fileRequests.incrementAndGet() }
    }
}
