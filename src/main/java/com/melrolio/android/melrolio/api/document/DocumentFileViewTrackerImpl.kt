/*
 * Forwards each tracking call to DocumentRevisionAPI, always keyed by the document id and the id
 * of its active revision. The ticker is only held for callers to use; no method here subscribes to
 * it.
 */
package com.melrolio.android.melrolio.api.document

import com.melrolio.android.melrolio.api.DocumentRevisionAPI
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.FileViewResponse
import com.melrolio.android.melrolio.models.ccmp.document.revision.EndDocumentFileView
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class DocumentFileViewTrackerImpl(
    private val documentRevisionAPI: DocumentRevisionAPI,
    override val oneSecondObservable: Observable<Unit>
) : DocumentFileViewTracker {
    override fun endFileView(document: Document): Completable {
        // Sends the literal "now" as the end value; ignoreElement drops the returned value, so
        // callers see only completion or error.
        return documentRevisionAPI.endDocumentFileView(
            document.id,
            document.activeRevision.id,
            EndDocumentFileView("now"))
            .ignoreElement()
    }

    override fun sendHeartbeat(document: Document): Completable {
        return documentRevisionAPI.sendDocumentFileViewHeartbeat(document.id, document.activeRevision.id)
    }

    override fun getElapsedTime(document: Document): Single<Long> {
        // The response passes through ResponseWrapper's transformer before its
        // elapsedTimeInSeconds is taken.
        return documentRevisionAPI.getDocumentFileViews(
            document.id,
            document.activeRevision.id)
            .compose(ResponseWrapper.SingleResponseTransformer())
            .map(FileViewResponse::elapsedTimeInSeconds)
    }
}
