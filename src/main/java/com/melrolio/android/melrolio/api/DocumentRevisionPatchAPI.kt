/*
 * Holds a single PATCH endpoint that sends a DocumentRevisionPatch as the JSON body. It returns
 * the updated DocumentRevision inside a Response, so non-2xx statuses reach the caller as values.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionPatch
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.Path

interface DocumentRevisionPatchAPI {
    /**
     * Uses the same method, path and body as DocumentRevisionAPI.putRevision.
     */
    @PATCH("v1/documents/{documentId}/revisions/{revisionId}")
    fun patchRevision(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String,
        @Body documentRevisionPatch: DocumentRevisionPatch
    ): Single<Response<ResponseWrapper<DocumentRevision>>>
}
