/*
 * Downloads a document revision in a form meant for display. The tracked tag and the file name
 * both come from the revision. downloadObservable builds a DownloadAPI for that tag, then asks for
 * the server's PDF conversion when the file extension qualifies and for the display file
 * otherwise. Disk space checks, tracking and writing to cacheDir are left to BaseDownloadTask.
 */
package com.melrolio.android.melrolio.managers.download

import com.melrolio.android.melrolio.api.DownloadAPI
import com.melrolio.android.melrolio.models.ccmp.document.getFileName
import com.melrolio.android.melrolio.models.ccmp.document.getTag
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.store2.DownloadTracker
import com.melrolio.android.melrolio.util.storage.DiskSpaceChecker
import io.reactivex.Single
import java.io.File
import okhttp3.ResponseBody

class DocumentRevisionDisplayDownload(
    private val documentRevision: DocumentRevision,
    private val downloadApiFactory: ((String) -> DownloadAPI),
    cacheDir: File,
    diskSpace: DiskSpaceChecker,
    downloadRequestStore: DownloadTracker
) : BaseDownloadTask(cacheDir, downloadRequestStore, diskSpace) {
    override val tag = documentRevision.getTag()
    override val fileName = documentRevision.getFileName()
    /**
     * A revision with no file or no size reports 0 bytes, for example a missing file record gives
     * fileSize 0L.
     */
    override val fileSize = documentRevision.file?.size?.toLong() ?: 0L



    override fun downloadObservable(): Single<ResponseBody> {
        // The API is built again from the tag on every call, so each subscription gets its own
        // instance from the factory.
        return downloadApiFactory(tag).let { api ->
            if (isPdfConvertible(documentRevision)) {
                api.getDocumentRevisionFilePDFConversion(
                    documentRevision.documentId,
                    documentRevision.id
                )
            } else {
                api.getDocumentRevisionFileForDisplay(
                    documentRevision.documentId,
                    documentRevision.id
                )
            }
        }
    }

    private fun isPdfConvertible(documentRevision: DocumentRevision): Boolean {
        // Returns false when the file or its extension is null, which selects the display
        // endpoint.
        return documentRevision.file?.fileExtension?.isPdfConversionFileType() ?: false
    }

}
