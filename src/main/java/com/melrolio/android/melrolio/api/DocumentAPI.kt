/*
 * Retrofit calls on one document, addressed by its id: reading it, partly updating it, replacing
 * its tags, reading its standards and asking to archive every revision. Every call returns the raw
 * Response, so callers check the HTTP status themselves before using a body.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.DocumentPatch
import com.melrolio.android.melrolio.models.ccmp.standards.Standard
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * A document's own record: details, metadata changes, tags, standards and archiving.
 */
interface DocumentAPI {

    /**
     * The document comes back inside a single wrapper and must be unwrapped.
     */
    @GET("v1/documents/{documentId}")
    fun getDocument(@Path("documentId") documentId: String): Single<Response<ResponseWrapper<Document>>>

    /**
     * The server answers with the document as it stands after the change, in the same wrapper that
     * getDocument uses.
     */
    @PATCH("v1/documents/{documentId}")
    fun patchDocument(
        @Path("documentId") documentId: String,
        @Body documentPatch: DocumentPatch
    ): Single<Response<ResponseWrapper<Document>>>

    /**
     * Replaces the document's tags with the given tag ids.
     */
    @PUT("v1/documents/{documentId}/tags")
    fun putTags(@Path("documentId") documentId: String, @Body tagIds: List<String>): Single<Response<ResponseBody>>

    /**
     * Returns the standards linked to the document, in a list wrapper.
     */
    @GET("v1/documents/{documentId}/standards")
    fun getDocumentStandards(@Path("documentId") documentId: String): Single<Response<ResponseListWrapper<Standard>>>

    /**
     * Sends no body; the ResponseBody comes back unparsed, and the caller is responsible for
     * reading or closing it.
     */
    @POST("v1/documents/{documentId}/revisions/archive-request")
    fun archiveAllRevisions(@Path("documentId") documentId: String): Single<Response<ResponseBody>>
}
