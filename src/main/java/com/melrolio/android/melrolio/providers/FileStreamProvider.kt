/*
 * Exposes a document to other apps through a read-only content provider, with every detail carried
 * as query parameters in the URI. query answers the name and size straight from those parameters
 * without touching any file. openFile returns the read end of a pipe and starts DocumentStreamer,
 * which downloads the revision through DocumentDownloadManager, opens its temp file and copies it
 * into the write end. Dependencies come from the DI container held by DMSApplication. insert,
 * update and delete all throw.
 */
package com.melrolio.android.melrolio.providers

import android.annotation.SuppressLint
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import com.melrolio.android.melrolio.DMSApplication
import com.melrolio.android.melrolio.managers.download.DocumentDownloadManager
import com.melrolio.android.melrolio.managers.download.DocumentRevisionDisplayDownload
import com.melrolio.android.melrolio.models.ccmp.document.getTempDocumentFile
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import io.reactivex.Single
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.kodein.di.DI
import org.kodein.di.factory
import org.kodein.di.instance

class FileStreamProvider : ContentProvider() {
    /**
     * Used when the caller passes no projection: the display-name and size columns.
     */
    private val defaultProjection = arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)

    override fun onCreate(): Boolean {
        return true
    }

    override fun getType(uri: Uri): String? {
        // The MIME type is taken from the file_type parameter. If that parameter is missing, !!
        // throws a NullPointerException.
        return uri.getQueryParameter("file_type")!!
    }

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw RuntimeException("Operation not supported") // Read-only
    }

    override fun insert(
        uri: Uri,
        values: ContentValues?
    ): Uri? {
        throw RuntimeException("Operation not supported") // Read-only
    }

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int {
        throw RuntimeException("Operation not supported") // Read-only
    }

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? {
        val projectionToUse = projection ?: defaultProjection
        // Builds a single-row cursor whose columns follow the projection order.
        val cursor = MatrixCursor(projectionToUse, 1)

        cursor.newRow().apply {
            projectionToUse.forEach {
                when (it) {
                    OpenableColumns.DISPLAY_NAME -> {
                        // If file_name is absent this adds null, so the name cell is empty rather
                        // than an error.
                        val fileName = uri.getQueryParameter("file_name")
                        add(fileName)
                    }

                    OpenableColumns.SIZE -> {
                        // doc_file_size must be present and numeric. For example, "2048" becomes
                        // 2048L, a missing value throws a NullPointerException, and a non-numeric
                        // value throws a NumberFormatException.
                        val docFileSize = uri.getQueryParameter("doc_file_size")!!
                        add(docFileSize.toLong())
                    }

                    else -> {
                        // Unrecognised columns get null so the row stays aligned with the
                        // projection.
                        add(null)
                    }
                }
            }
        }

        return cursor
    }

    override fun openFile(
        uri: Uri, mode: String
    ): ParcelFileDescriptor? {
        // The document is written into the pipe's write end; the caller reads from the other end
        val pipe = ParcelFileDescriptor.createPipe()
        // Closing this stream also closes the pipe's write end, which is how the reader sees end
        // of stream.
        val writeStream = ParcelFileDescriptor.AutoCloseOutputStream(pipe[1])

        // The provider must be attached, and its application must be DMSApplication, or the !! or
        // the cast throws.
        val appContext = context!!.applicationContext
        val kodein = (appContext as DMSApplication).di

        DocumentStreamer(kodein, uri).streamDocumentTo(writeStream)

        // The read end is returned after streamDocumentTo has subscribed. The reader receives
        // bytes as the write end is filled and reaches end of stream once it is closed, whether
        // after a copy or on error.
        return pipe[0]
    }

    /**
     * Its three dependencies are delegated Kodein properties, resolved from the container when
     * first used inside streamDocumentTo.
     */
    private class DocumentStreamer(kodein: DI, private val uri: Uri) {
        private val cacheDir: File by kodein.instance(tag = "CACHE_DISK_FILE")
        private val downloadableDocumentRevisionFactory: (DocumentRevision) -> DocumentRevisionDisplayDownload by kodein.factory()
        private val documentDownloadManager: DocumentDownloadManager by kodein.instance()

        @SuppressLint("CheckResult")
        fun streamDocumentTo(outputStream: ParcelFileDescriptor.AutoCloseOutputStream) {
            // A missing parameter fails with an IllegalStateException whose message names that
            // parameter.
            fun Uri.getQueryParamOrThrow(id: String): String =
                checkNotNull(getQueryParameter(id)) { "Missing query parameter: $id" }

            uri.getQueryParamOrThrow("doc_revision_id").let { documentRevisionId ->
                val documentId = uri.getQueryParamOrThrow("doc_id")
                // Only the two ids are needed to build the revision that is both downloaded and
                // used to locate its temp file in cacheDir.
                val revision = DocumentRevision(id = documentRevisionId, documentId = documentId)
                // The order matters: the download must complete before the temp file path is
                // emitted and opened. A download or open failure skips the copy and goes to the
                // error handler.
                documentDownloadManager
                    .downloadCompletable(downloadableDocumentRevisionFactory(revision))
                    .andThen(Single.just(revision.getTempDocumentFile(cacheDir)))
                    .map { file: File -> FileInputStream(file) }
                    .subscribe(
                        { inputStream -> copyAndClose(inputStream, outputStream) },
                        { e ->
                            com.toxicbakery.logging.Arbor.e(e, "Failed to stream document")
                            // Closing the write end on failure gives the reader end of stream
                            // instead of leaving it blocked. A failure to close is only logged.
                            try {
                                outputStream.close()
                            } catch (closeError: IOException) {
                                com.toxicbakery.logging.Arbor.e(closeError)
                            }
                        }
                    )
            }
        }

        private fun copyAndClose(
            inputStream: InputStream,
            outputStream: OutputStream
        ) {
            try {
                // If the copy fails partway, the IOException is logged and not rethrown, and
                // finally still closes both streams.
                inputStream.copyTo(outputStream)
            } catch (e: IOException) {
                com.toxicbakery.logging.Arbor.e(e)
            } finally {
                inputStream.close()
                outputStream.flush()
                // Closing here ends the reader's stream whether or not the copy completed.
                outputStream.close()
            }
        }
    }

}
