/*
 * Two factories that build the same provider service interface; the Retrofit instance passed in
 * decides which client, and so which credentials, the calls go through.
 */
package com.melrolio.android.melrolio.api

import com.melrolio.android.melrolio.api.cache.CachedHubProviderApi
import retrofit2.Retrofit

/** Creates the hub provider service on the client-authenticated Retrofit (tag HUB_PROVIDER_AUTH). */
class ProviderHubAuthApiFactory(private val retrofit: Retrofit) {
    /**
     * Each create() makes a new Retrofit proxy; the factories keep nothing between calls.
     */
    fun create(): CachedHubProviderApi = retrofit.create(CachedHubProviderApi::class.java)
}

/** Creates the hub provider service on a Retrofit whose client sends no credentials. */
class ProviderUnauthApiFactory(private val retrofit: Retrofit) {
    fun create(): CachedHubProviderApi = retrofit.create(CachedHubProviderApi::class.java)
}
