/*
 * Retrofit declarations that read and change access-control entries for four kinds of object:
 * folders, documents, groups and users. Reads are POSTs carrying a Query body and return a list
 * wrapper of Security entries. Changes are PATCHes carrying a list of SecurityPatch. Each call is
 * a Single of the Retrofit Response, so non-2xx statuses arrive as values to check, while network
 * failures arrive as errors.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.Query
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.security.Security
import com.melrolio.android.melrolio.models.security.SecurityPatch

import io.reactivex.Single

import okhttp3.ResponseBody

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface SecurityAPI {

    /**
     * POST is used for reading because the Query travels in the request body. The Kotlin name
     * folderId fills the objectId path segment.
     */
    @POST("v1/security/folders/{objectId}")
    fun getFolderSecurity(
            @Path("objectId") folderId: String,
            @Body query: Query
    ): Single<Response<ResponseListWrapper<Security>>>

    @POST("v1/security/documents/{objectId}")
    fun getDocumentSecurity(
            @Path("objectId") objectId: String,
            @Body query: Query
    ): Single<Response<ResponseListWrapper<Security>>>

    @POST("v1/security/groups/{groupId}")
    fun getGroupSecurity(
            @Path("groupId") groupId: String,
            @Body query: Query
    ): Single<Response<ResponseListWrapper<Security>>>

    @POST("v1/security/users/{userId}")
    fun getUserSecurity(
            @Path("userId") userId: String,
            @Body query: Query
    ): Single<Response<ResponseListWrapper<Security>>>

    /**
     * Folder and document patches are typed Response<Unit>, so any body the server returns is
     * discarded rather than parsed.
     */
    @PATCH("v1/security/folders/{objectId}")
    fun patchFolderSecurity(
            @Path("objectId") folderId: String,
            @Body securityPatches: List<SecurityPatch>
    ): Single<Response<Unit>>

    @PATCH("v1/security/documents/{objectId}")
    fun patchDocumentSecurity(
        @Path("objectId") documentId: String,
        @Body securityPatches: List<SecurityPatch>
    ): Single<Response<Unit>>

    /**
     * Group and user patches return the raw ResponseBody instead, which the caller must read or
     * close to release the connection.
     */
    @PATCH("v1/security/groups/{groupId}")
    fun patchGroupSecurity(
            @Path("groupId") groupId: String,
            @Body securityPatches: List<SecurityPatch>
    ): Single<Response<ResponseBody>>

    @PATCH("v1/security/users/{userId}")
    fun patchUserSecurity(
            @Path("userId") userId: String,
            @Body securityPatches: List<SecurityPatch>
    ): Single<Response<ResponseBody>>
}
