package com.melrolio.android.melrolio.managers.download

import android.os.Environment
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import com.melrolio.android.melrolio.api.document.DocumentRepository2
import com.melrolio.android.melrolio.document.presenter.DocumentSharePresenterImpl
import com.melrolio.android.melrolio.documentviewer2.SelectedRevisionView
import org.kodein.di.singleton
import org.robolectric.RuntimeEnvironment
import com.melrolio.android.melrolio.encryption.menuManagerModule
import com.melrolio.android.melrolio.encryption.titleModule
import java.lang.reflect.Proxy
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
 * the stand-in server once, and sharing the file through the FileProvider. (Opening a PDF, HTML or audio
 * document and the revision selector run from the program's start: DocumentViewerStartTest.)
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DocumentDownloadTest {
    private val standIn = StandIn()
    // the download cache where DMSApplication puts it (the FileProvider's paths cover it)
    private val cacheDir: File by lazy { File(RuntimeEnvironment.getApplication().cacheDir, "downloadCache").apply { mkdirs() } }
    private val fileRequests = AtomicInteger()

    private val di by lazy { DI {
        import(downloadManagerModule)
        import(downloadableDocumentRevisionModule)
        import(DownloadStoreModule.module)
        import(DownloadProgressEventModule.module)
        import(diskSpaceModule)
        import(menuManagerModule)
        import(titleModule)
        bind<File>(tag = "CACHE_DISK_FILE") with singleton { cacheDir }
        // The app's DownloadAPI for a download tag (apiModule), counting the file requests.
        bind<DownloadAPI>() with factory { tag: String -> counting(standIn.di.direct.factory<String, DownloadAPI>()(tag)) }
    } }
    private val cache: DownloadCache by lazy { di.direct.instance() }
    private val task: (DocumentRevision) -> DocumentRevisionDisplayDownload by lazy { di.direct.factory() }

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
    fun shareOffersTheDownloadedFileThroughTheFileProvider() {
        val handbook = revision("d-handbook", "r-handbook-2")
        cache.download(task(handbook)).blockingLast()
        val documents = DocumentRepository2(cacheDir, standIn.api(), standIn.api(), standIn.api(), noop(), noop(), standIn.api(),
            standIn.api(), standIn.di.direct.instance())
        val share = DocumentSharePresenterImpl(noop(), documents, noop(), "", "").apply {
            attachView(object : SelectedRevisionView {
                override fun getSelectedRevision() = handbook
                override fun getString(res: Int) = ""
                override fun getString(res: Int, vararg args: Any?) = ""
            })
        }
        val app = RuntimeEnvironment.getApplication()

        val uri = FileProvider.getUriForFile(app, "com.melrolio.android.melrolio.fileprovider", share.documentFile)
        // what a receiving app reads of the offered file (opening its stream needs java.io opened to Robolectric)
        app.contentResolver.query(uri, null, null, null, null)!!.use {
            assertTrue(it.moveToFirst())
            assertEquals(share.documentFile.name, it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)))
            assertEquals(share.documentFile.length(), it.getLong(it.getColumnIndexOrThrow(OpenableColumns.SIZE)))
        }
        assertTrue(share.documentFile.readText(Charsets.ISO_8859_1).startsWith("%PDF"))
    }

    /** A collaborator the presenter is handed but this test does not reach. */
    private inline fun <reified T> noop(): T = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(T::class.java)) { _, _, _ -> null } as T

    private fun revision(documentId: String, revisionId: String): DocumentRevision =
        standIn.api<DocumentRevisionAPI>().getRevision(documentId, revisionId).ok().data!!

    private fun counting(api: DownloadAPI) = object : DownloadAPI by api {
        override fun getDocumentRevisionFilePDFConversion(documentId: String, revisionId: String) =
            api.getDocumentRevisionFilePDFConversion(documentId, revisionId).doOnSubscribe { fileRequests.incrementAndGet() }

        override fun getDocumentRevisionFileForDisplay(documentId: String, revisionId: String) =
            api.getDocumentRevisionFileForDisplay(documentId, revisionId).doOnSubscribe { fileRequests.incrementAndGet() }
    }
}
