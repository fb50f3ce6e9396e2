/*
 * Declares the Retrofit endpoints for folders: reading the site root and single folders, listing
 * and moving their content, and creating, patching or deleting folders. Every result is wrapped in
 * Response, so non-2xx statuses come back as values rather than errors.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.folder.Folder
import com.melrolio.android.melrolio.models.ccmp.folder.FolderContent
import com.melrolio.android.melrolio.models.ccmp.folder.FolderCreationPost
import com.melrolio.android.melrolio.models.ccmp.folder.FolderPatch
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface FolderAPI {
    /**
     * The literal ?calling_context adds a query parameter with no value to the site-root request.
     */
    @GET("v1/folders/site-root/content?calling_context")
    fun getSiteRootFolders(): Single<Response<ResponseListWrapper<Folder>>>

    @GET("v1/folders/{folderId}")
    fun getFolder(@Path("folderId") folderId: String, @Query("") callingContext: String): Single<Response<ResponseWrapper<Folder>>>

    /**
     * This overload has no query argument, and Kotlin picks it by argument count.
     */
    @GET("v1/folders/{folderId}")
    fun getFolder(@Path("folderId") folderId: String): Single<Response<ResponseWrapper<Folder>>>

    /**
     * Returns the folder's children as FolderContent entries, the same type that moveFolder takes
     * and returns.
     */
    @GET("v1/folders/{folderId}/content")
    fun getFolderContent(@Path("folderId") folderId: String): Single<Response<ResponseListWrapper<FolderContent>>>

    /**
     * The reply is a raw ResponseBody, so the caller checks the status and closes the body.
     */
    @DELETE("v1/folders/{folderId}")
    fun deleteFolder(@Path("folderId") folderId: String): Single<Response<ResponseBody>>

    @POST("v1/folders")
    fun createFolder(@Body folderCreationPost: FolderCreationPost): Single<Response<ResponseWrapper<Folder>>>

    @PATCH("v1/folders/{folderId}")
    fun patchFolder(@Path("folderId") folderId: String, @Body folderPatch: FolderPatch): Single<Response<ResponseWrapper<Folder>>>

    /**
     * Posts the listed items into the folder given by folderId. Kotlin callers may omit both
     * flags, which default to true and are sent as
     * transactional=true&renameDocumentOnConflict=true. The server's resulting FolderContent list
     * comes back in a list wrapper.
     */
    @POST("v1/folders/{folderId}/content")
    fun moveFolder(
        @Path("folderId") folderId: String,
        @Query("transactional") transactional: Boolean = true,
        @Query("renameDocumentOnConflict") renameDocumentOnConflict: Boolean = true,
        @Body content: List<FolderContent>
    ): Single<Response<ResponseListWrapper<FolderContent>>>
}
