/*
 * Reads and changes the distributions of documents and folders. Reads are POSTs because the Query
 * filter travels in the body. Changes are PATCHes that carry a list of patches. The document and
 * folder calls mirror each other and differ only in the path segment and the id they take.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.distribution.Distribution
import com.melrolio.android.melrolio.models.distribution.DistributionPatch
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Who a document or folder is distributed to; the same paths as SecurityAPI under
 * "distributions".
 */
interface DistributionAPI {

    /**
     * POST rather than GET so the Query can be sent as a JSON body; the matches come back in a
     * list wrapper.
     */
    @POST("v1/distributions/documents/{documentId}")
    fun getDocumentDistributions(
        @Path("documentId") documentId: String,
        @Body query: Query
    ): Single<Response<ResponseListWrapper<Distribution>>>

    /**
     * The folder form of the read above; the same Query shape applies.
     */
    @POST("v1/distributions/folders/{folderId}")
    fun getFolderDistributions(
        @Path("folderId") folderId: String,
        @Body query: Query
    ): Single<Response<ResponseListWrapper<Distribution>>>

    /**
     * All patches go in one request; Response<Unit> carries no body, so success is read from the
     * status code alone.
     */
    @PATCH("v1/distributions/documents/{documentId}")
    fun patchDocumentDistributions(
        @Path("documentId") documentId: String,
        @Body distributionPatches: List<DistributionPatch>
    ): Single<Response<Unit>>

    /**
     * The folder form of the patch; an empty list still sends a request.
     */
    @PATCH("v1/distributions/folders/{folderId}")
    fun patchFolderDistributions(
        @Path("folderId") folderId: String,
        @Body distributionPatches: List<DistributionPatch>
    ): Single<Response<Unit>>
}
