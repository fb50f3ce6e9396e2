/*
 * Retrofit declarations for site lookups: checking a site key, reading the current site and its
 * features, and fetching authentication provider information for a site key.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.models.authentication.AuthProviderInfo
import com.melrolio.android.melrolio.models.response.ResponseListWrapper
import com.melrolio.android.melrolio.models.response.ResponseWrapper
import com.melrolio.android.melrolio.models.site.Feature
import com.melrolio.android.melrolio.models.site.Site

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface SiteAPI {
    /**
     * This call sits under auth/ without the v1/ prefix, and it answers with a wrapped Boolean.
     */
    @GET("auth/sites/{siteKey}")
    fun validateSite(@Path("siteKey") siteKey: String): Single<Response<ResponseWrapper<Boolean>>>

    @GET("v1/sites/current")
    fun getSite(): Single<Response<ResponseWrapper<Site>>>

    @GET("v1/sites/current/features")
    fun getSiteFeatures(): Single<Response<ResponseListWrapper<Feature>>>

    /**
     * The site key goes in the lowercase query parameter sitekey, not in a path segment as in
     * validateSite.
     */
    @GET("v1/sites/auth-providers")
    fun getAuthProviders(
        @Query("sitekey") siteKey: String
    ): Single<Response<ResponseWrapper<AuthProviderInfo>>>
}
