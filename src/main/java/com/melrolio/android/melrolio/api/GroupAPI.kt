/*
 * Declares the Retrofit endpoints for one principal group: reading, patching and deleting it, and
 * listing, adding or removing its members. Member reads return LinkableCCMPObject entries, while
 * adds and removals send a List<Member> body. Every result is wrapped in Response, so non-2xx
 * statuses come back as values.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.ccmp.group.Group
import com.melrolio.android.melrolio.models.ccmp.group.GroupPatch
import com.melrolio.android.melrolio.models.ccmp.group.LinkableCCMPObject
import com.melrolio.android.melrolio.models.ccmp.user.Member
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.PATCH
import retrofit2.http.POST
import retrofit2.http.Path

interface GroupAPI {

    @GET("v1/principal/groups/{groupId}")
    fun getGroup(@Path("groupId") groupId: String): Single<Response<ResponseWrapper<Group>>>

    @PATCH("v1/principal/groups/{groupId}")
    fun patchGroup(@Path("groupId") groupId: String, @Body groupPatch: GroupPatch): Single<Response<ResponseWrapper<Group>>>

    /**
     * Delete and the two member-changing calls return a raw ResponseBody, which the caller must
     * close after checking the status.
     */
    @DELETE("v1/principal/groups/{groupId}")
    fun deleteGroup(@Path("groupId") groupId: String): Single<Response<ResponseBody>>

    @GET("v1/principal/groups/{groupId}/members")
    fun getGroupMembers(@Path("groupId") groupId: String): Single<Response<ResponseListWrapper<LinkableCCMPObject>>>

    /**
     * Adding and removing members use the same path and the same List<Member> JSON body and differ
     * only by HTTP method.
     */
    @POST("v1/principal/groups/{groupId}/members")
    fun postGroupMembers(@Path("groupId") groupId: String, @Body members: List<Member>): Single<Response<ResponseBody>>

    @HTTP(method = "DELETE", path = "v1/principal/groups/{groupId}/members", hasBody = true)
    fun deleteGroupMembers(@Path("groupId") groupId: String, @Body members: List<Member>): Single<Response<ResponseBody>>
}
