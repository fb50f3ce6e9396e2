/*
 * One Retrofit call with no body; the caller receives the raw Response and checks its status
 * itself.
 */
package com.melrolio.android.melrolio.api

import io.reactivex.Single
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.POST

/**
 * Tells the server that an SSO user signed out, so it ends that session.
 */
interface Auth0EventAPI {

    @POST("v1/auth0/events/logout")
    fun auth0LogOutEvent(): Single<Response<ResponseBody>>
}
