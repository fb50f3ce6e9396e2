/*
 * Downloads the original file of a document revision, with the same tag, file name and size as the
 * display variant but one fixed endpoint. The parent task owns space checks and tracking; this
 * class only supplies the response body request.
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

class DocumentRevisionDownload(
    private val documentRevision: DocumentRevision,
    private val downloadApiFactory: ((String) -> DownloadAPI),
    cacheDir: File,
    diskSpace: DiskSpaceChecker,
    downloadRequestStore: DownloadTracker
) : BaseDownloadTask(cacheDir, downloadRequestStore, diskSpace) {
    override val tag = documentRevision.getTag()
    override val fileName = documentRevision.getFileName()
    /**
     * Falls back to 0L when the revision has no file or no size.
     */
    override val fileSize = documentRevision.file?.size?.toLong() ?: 0L


    override fun downloadObservable(): Single<ResponseBody> {
        // Always fetches the original file, with no conversion branch.
        return downloadApiFactory(tag).getDocumentRevisionFileOriginal(
            documentRevision.documentId,
            documentRevision.id
        )
    }
}
