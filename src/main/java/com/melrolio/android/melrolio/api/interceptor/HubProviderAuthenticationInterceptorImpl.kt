/*
 * Interceptor that copies each request into a builder, has AuthHeaderHelper.affixClient add client
 * authentication, then proceeds with the rebuilt request.
 */
package com.melrolio.android.melrolio.api.interceptor

import com.melrolio.android.melrolio.api.AuthHeaderHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that affixes the client authentication to a request.
 */
internal class HubProviderAuthenticationInterceptorImpl(private val authHeaderHelper: AuthHeaderHelper) :
    AuthenticationInterceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.request().newBuilder().run {
            // The return value is ignored, so affixClient must modify the builder itself before
            // build().
            authHeaderHelper.affixClient(this)
            chain.proceed(build())
        }
    }
}
