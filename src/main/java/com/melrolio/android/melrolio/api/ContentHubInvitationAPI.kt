/*
 * Two Retrofit calls on the current user's received invitations: reading the list, and changing
 * one invitation's status by its token. Both return the raw Response, so callers check the HTTP
 * status before unwrapping the list wrapper or the single wrapper.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.contenthubinvitations.Invitation
import com.melrolio.android.melrolio.models.contenthubinvitations.InvitationAcceptBody
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PATCH
import retrofit2.http.Path

/**
 * Content-hub invitations that other sites sent to the current user.
 */
interface ContentHubInvitationAPI {

    /**
     * Takes no paging or query parameters, so the whole received list arrives in one list wrapper.
     */
    @GET("v1/users/me/content-hub-invitations")
    fun getContentHubInvitationsReceived(): Single<Response<ResponseListWrapper<Invitation>>>

    /**
     * The invitation is addressed by its token; the body carries the new status.
     */
    @PATCH("v1/users/me/content-hub-invitations/{token}")
    fun updateContentHubInvitation(
        @Path("token") token: String,
        @Body body: InvitationAcceptBody
    ): Single<Response<ResponseWrapper<Invitation>>>
}
