/*
 * Retrofit declarations for the current user's linked external storage providers. They cover
 * linking and unlinking a provider, updating its email-notification setting, browsing root and
 * folder contents, reading file metadata, searching, and creating or removing document links to
 * provider files. Mutating calls return Completable, so they report only success or failure. Reads
 * return a Single of the Retrofit Response around a wrapper. Each root variant mirrors its folder
 * variant, using the fixed segment root in place of a folder id.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.storageprovider.StorageProvider
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderContainer
import com.melrolio.android.melrolio.models.storageprovider.StorageProviderSearch
import com.melrolio.android.melrolio.models.storageprovider.body.CreateFileLinkBody
import com.melrolio.android.melrolio.models.storageprovider.body.CreateLinkBody
import com.melrolio.android.melrolio.models.storageprovider.body.DeleteFileLinkBody
import com.melrolio.android.melrolio.models.storageprovider.body.PatchProviderBody

import io.reactivex.Completable
import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface StorageProviderAPI {
    /**
     * This posts to the general v1/documents endpoint rather than under a provider path. With no
     * path or query parameters, all request data comes from CreateFileLinkBody.
     */
    @POST("v1/documents")
    fun createFileLink(
        @Body body: CreateFileLinkBody
    ): Completable

    // A DELETE that carries a body must be declared through @HTTP
    @HTTP(method = "DELETE", path = "v1/users/me/storage-providers/{providerId}/files/{providerFileId}/content-links", hasBody = true)
    fun deleteFileLink(
        @Path("providerId") providerId: String,
        @Path("providerFileId") providerFileId: String,
        @Body body: DeleteFileLinkBody,
    ): Completable

    /**
     * createLink and deleteLink share one path and differ only by HTTP verb and the POST body.
     */
    @POST("v1/users/me/storage-providers/{providerId}")
    fun createLink(@Path("providerId") providerId: String, @Body body: CreateLinkBody): Completable

    @DELETE("v1/users/me/storage-providers/{providerId}")
    fun deleteLink(@Path("providerId") providerId: String): Completable

    /**
     * A PATCH with its own body type, sent to the same provider path as createLink and deleteLink.
     */
    @PATCH("v1/users/me/storage-providers/{providerId}")
    fun updateProviderEmailNotifications(@Path("providerId") providerId: String, @Body body: PatchProviderBody): Completable

    /**
     * The defaults request everything in one page. A caller that omits them sends
     * limit=2147483647&offset=0, because Int.MAX_VALUE is 2147483647.
     */
    @GET("v1/users/me/storage-providers")
    fun getProviders(@Query("limit") limit: Int = Int.MAX_VALUE, @Query("offset") offset: Int = 0): Single<Response<ResponseListWrapper<StorageProvider>>>

    @GET("v1/users/me/storage-providers/{providerId}/folders/root/contents")
    fun getProviderRootContent(@Path("providerId") providerId: String, @Query("limit") limit: Int = Int.MAX_VALUE, @Query("offset") offset: Int = 0): Single<Response<ResponseListWrapper<StorageProviderContainer>>>

    /**
     * This uses the same paging defaults as getProviders. Retrofit URL-encodes providerFolderId
     * before inserting it into the path.
     */
    @GET("v1/users/me/storage-providers/{providerId}/folders/{providerFolderId}/contents")
    fun getProviderFolderContent(@Path("providerId") providerId: String, @Path("providerFolderId") providerFolderId: String, @Query("limit") limit: Int = Int.MAX_VALUE, @Query("offset") offset: Int = 0): Single<Response<ResponseListWrapper<StorageProviderContainer>>>

    /**
     * Returns a single wrapped container rather than a list, holding one file's metadata.
     */
    @GET("v1/users/me/storage-providers/{providerId}/files/{providerFileId}")
    fun getProviderFileMeta(@Path("providerId") providerId: String, @Path("providerFileId") providerFileId: String): Single<Response<ResponseWrapper<StorageProviderContainer>>>

    /**
     * Search results come back as one StorageProviderSearch object in a ResponseWrapper, not as a
     * list wrapper. The search text goes in the q parameter, and the paging defaults match the
     * listing calls.
     */
    @GET("v1/users/me/storage-providers/{providerId}/folders/root/contents/search-results")
    fun searchProviderRoot(@Path("providerId") providerId: String, @Query("q") query: String, @Query("limit") limit: Int = Int.MAX_VALUE, @Query("offset") offset: Int = 0): Single<Response<ResponseWrapper<StorageProviderSearch>>>

    @GET("v1/users/me/storage-providers/{providerId}/folders/{providerFolderId}/contents/search-results")
    fun searchProviderFolder(@Path("providerId") providerId: String, @Path("providerFolderId") providerFolderId: String, @Query("q") query: String, @Query("limit") limit: Int = Int.MAX_VALUE, @Query("offset") offset: Int = 0): Single<Response<ResponseWrapper<StorageProviderSearch>>>
}
