/*
 * Streams a revision's file as a raw body, as a PDF conversion, as the original content, or as a
 * display rendering. A non-2xx reply fails the Single.
 */
package com.melrolio.android.melrolio.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Streaming

interface DownloadAPI {

    @Streaming
    @Headers("Accept: application/pdf")
    @GET("v1/documents/{documentId}/revisions/{revisionId}/display")
    fun getDocumentRevisionFilePDFConversion(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<ResponseBody>

    @Streaming
    @Headers("Accept: */*")
    @GET("v1/documents/{documentId}/revisions/{revisionId}/content")
    fun getDocumentRevisionFileOriginal(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<ResponseBody>

    @Streaming
    @Headers("Accept: */*")
    @GET("v1/documents/{documentId}/revisions/{revisionId}/display")
    fun getDocumentRevisionFileForDisplay(
        @Path("documentId") documentId: String,
        @Path("revisionId") revisionId: String
    ): Single<ResponseBody>
}
