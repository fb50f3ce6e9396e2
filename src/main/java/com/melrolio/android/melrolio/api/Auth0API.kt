/*
 * Declares the Retrofit calls of the SSO token service, each taking a body model. authorize and
 * refresh post to the same oauth/token path and differ only in body type and in the refresh
 * header. That header is what lets a 401 from refresh be told apart from a 401 from an ordinary
 * call.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.authentication.auth0.AuthorizeBody
import com.melrolio.android.melrolio.models.authentication.auth0.AuthorizeResponse
import com.melrolio.android.melrolio.models.authentication.auth0.RefreshBody
import com.melrolio.android.melrolio.models.authentication.auth0.RefreshResponse
import com.melrolio.android.melrolio.models.authentication.auth0.RevokeRefreshBody
import io.reactivex.Completable
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The SSO sign-in service: code exchange, token refresh and refresh-token revocation.
 */
interface Auth0API {

    /**
     * Exchanges the code from the authorize redirect (with its PKCE verifier) for tokens.
     */
    @POST("oauth/token")
    fun authorize(@Body body: AuthorizeBody): Single<Response<AuthorizeResponse>>

    /**
     * Marked as a refresh call, so the unauthorized interceptor logs out on its 401 instead of
     * refreshing again.
     */
    @Headers("$AUTH_REFRESH_HEADER: true")
    @POST("oauth/token")
    fun refresh(@Body body: RefreshBody): Single<Response<RefreshResponse>>

    /**
     * A Completable reports only success or failure and drops any response body; callers get no
     * status code to inspect.
     */
    @POST("oauth/revoke")
    fun revokeRefresh(@Body body: RevokeRefreshBody): Completable
}
