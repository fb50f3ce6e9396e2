package com.melrolio.android.melrolio.api.interceptor

import com.melrolio.android.melrolio.api.AuthHeaderHelper
import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that adds the required Authorization header to a request.
 */
internal class AuthenticationInterceptorImpl(private val authHeaderHelper: AuthHeaderHelper) :
    AuthenticationInterceptor {

    /**
     * Headers are added to a copy of the request; the original from the chain is left unchanged.
     */
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.request().newBuilder().run {
            // The helper mutates this builder in place, so it must run before build() is called.
            authHeaderHelper.affixAuth(this)
            chain.proceed(build())
        }
    }
}
