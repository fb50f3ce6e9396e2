package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.authentication.AuthToken
import io.reactivex.Single
import retrofit2.Response
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.Headers
import retrofit2.http.POST

/**
 * The site's own token service (OAuth 2 token endpoint, form encoded).
 */
interface AuthenticationAPI {

    /**
     * acrValues names the tenant, as "tenant:<siteKey>".
     */
    @FormUrlEncoded
    @POST("auth/connect/token")
    fun authenticate(
        @Field("grant_type") grantType: String,
        @Field("scope") scope: String,
        @Field("username") username: String,
        @Field("password") password: String,
        @Field("acr_values") acrValues: String
    ): Single<Response<AuthToken>>

    /**
     * A new access token for a site user from the refresh token of the password sign-in. Marked as a
     * refresh call, so the unauthorized interceptor logs out on its 401 instead of refreshing again.
     */
    @Headers("$AUTH_REFRESH_HEADER: true")
    @FormUrlEncoded
    @POST("auth/connect/token")
    fun refresh(
        @Field("grant_type") grantType: String,
        @Field("refresh_token") refreshToken: String
    ): Single<Response<AuthToken>>
}
