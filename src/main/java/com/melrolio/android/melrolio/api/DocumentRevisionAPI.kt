/*
 * Declares the Retrofit endpoints for one document's revisions: reading, creating, patching,
 * publishing and signing them, and the file-view calls. Each call returns an RxJava Single or
 * Completable, and Retrofit sends the request only when it is subscribed. Calls typed as
 * Response<...> return non-2xx replies as values for the caller to inspect. Calls without that
 * wrapper fail with an HttpException on such replies. The three file-view calls share one path and
 * differ only by HTTP method: PUT, PATCH with an EndDocumentFileView body, and HEAD.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.authentication.AuthCredentials
import com.melrolio.android.melrolio.models.ccmp.document.FileViewResponse
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevisionPatch
import com.melrolio.android.melrolio.models.ccmp.document.revision.EndDocumentFileView
import com.melrolio.android.melrolio.models.ccmp.document.revision.SignDocumentRevision
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Completable
import io.reactivex.Single
import okhttp3.MultipartBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Multipart
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path

interface DocumentRevisionAPI {

    /**
     * The literal ?calling_context adds a query parameter with no value to every request, and the
     * two path segments are filled from the arguments.
     */
    @GET("v1/documents/{documentId}/revisions/{revisionId}?calling_context")
    fun getRevision(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<Response<ResponseWrapper<DocumentRevision>>>

    /**
     * Returns every revision of the document in a list wrapper, where the single-revision calls
     * use a single wrapper.
     */
    @GET("v1/documents/{documentId}/revisions/")
    fun getRevisions(@Path("documentId") documentId: String): Single<Response<ResponseListWrapper<DocumentRevision>>>

    /**
     * Sends an HTTP PATCH with the DocumentRevisionPatch as the JSON body. This is the same
     * request as DocumentRevisionPatchAPI.patchRevision.
     */
    @PATCH("v1/documents/{documentId}/revisions/{revisionId}")
    fun putRevision(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String,
        @Body documentRevisionPatch: DocumentRevisionPatch
    ): Single<Response<ResponseWrapper<DocumentRevision>>>

    /**
     * Posts with no body and keeps the reply as a raw ResponseBody, so the caller checks the
     * status code and must close the body.
     */
    @POST("v1/documents/{documentId}/revisions/{revisionId}/publication-request")
    fun publishRevision(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<Response<ResponseBody>>

    /**
     * Three signature routes sit under one revision: this one sends AuthCredentials as JSON, the
     * devices route sends a SignDocumentRevision, and the bare signatures route sends no body.
     */
    @POST("v1/documents/{documentId}/revisions/{revisionId}/signatures/credentials")
    fun signDocumentRevisionWithCredentials(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String,
        @Body authCredentials: AuthCredentials
    ): Single<Response<ResponseBody>>

    @POST("v1/documents/{documentId}/revisions/{revisionId}/signatures/devices")
    fun signDocumentRevisionWithDeviceAuth(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String,
        @Body signDocumentRevision: SignDocumentRevision
    ): Single<Response<ResponseBody>>

    @POST("v1/documents/{documentId}/revisions/{revisionId}/signatures")
    fun signDocumentRevision(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<Response<ResponseBody>>

    @Multipart
    @POST("v1/documents/{documentId}/revisions")
    fun createRevision(
        @Path("documentId")
        documentId: String,
        @Part documentRevision: MultipartBody.Part
    ): Single<Response<ResponseWrapper<DocumentRevision>>>

    /**
     * A leading slash makes Retrofit resolve this path against the host root and drop any path in
     * the base URL; the next three calls do the same. This call has no Response wrapper, so a
     * non-2xx reply fails the Single.
     */
    @PUT("/v1/documents/{documentId}/revisions/{revisionId}/file-views")
    fun putDocumentFileView(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<ResponseWrapper<String>>

    @PATCH("/v1/documents/{documentId}/revisions/{revisionId}/file-views")
    fun endDocumentFileView(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String,
        @Body endedOn: EndDocumentFileView
    ): Single<ResponseBody>

    /**
     * A HEAD reply has no body, so the Completable only completes or errors, and a non-2xx status
     * arrives as an error.
     */
    @HEAD("/v1/documents/{documentId}/revisions/{revisionId}/file-views")
    fun sendDocumentFileViewHeartbeat(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Completable

    /**
     * Unlike the other file-view calls, this one wraps the result in Response, so a non-2xx status
     * is returned rather than thrown.
     */
    @GET("/v1/documents/{documentId}/revisions/{revisionId}/file-views/users/me")
    fun getDocumentFileViews(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<Response<ResponseWrapper<FileViewResponse>>>
}
