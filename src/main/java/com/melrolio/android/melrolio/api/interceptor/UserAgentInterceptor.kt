/*
 * Declares the User-Agent interceptor as an OkHttp Interceptor type, so implementations can be
 * bound and injected under it.
 */
package com.melrolio.android.melrolio.api.interceptor

import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

interface UserAgentInterceptor : Interceptor {
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response
}
