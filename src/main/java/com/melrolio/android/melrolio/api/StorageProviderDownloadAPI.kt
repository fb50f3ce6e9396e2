/*
 * Retrofit declarations that stream a provider file's bytes from one URL, either in whatever type
 * is served or requested as PDF through the Accept header.
 */
package com.melrolio.android.melrolio.api

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Path
import retrofit2.http.Streaming

interface StorageProviderDownloadAPI {
    @Streaming
    @Headers("Accept: */*")
    @GET("v1/users/me/storage-providers/{providerId}/files/{providerFileId}/contents")
    fun getProviderFileContent(@Path("providerId") providerId: String, @Path("providerFileId") providerFileId: String): Single<ResponseBody>

    /**
     * Same URL as getProviderFileContent; only the Accept header differs.
     */
    @Streaming
    @Headers("Accept: application/pdf")
    @GET("v1/users/me/storage-providers/{providerId}/files/{providerFileId}/contents")
    fun getProviderFilePDFConversion(@Path("providerId") providerId: String, @Path("providerFileId") providerFileId: String): Single<ResponseBody>
}
