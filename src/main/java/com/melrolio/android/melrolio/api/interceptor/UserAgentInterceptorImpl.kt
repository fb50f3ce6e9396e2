/*
 * Rewrites each outgoing request to carry a User-Agent header built from the app's version name,
 * then passes it down the chain. Requests are immutable, so the header is set on a builder copy
 * that is rebuilt before proceeding.
 */
package com.melrolio.android.melrolio.api.interceptor

import com.melrolio.android.melrolio.store2.BuildConfigStore
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class UserAgentInterceptorImpl(private val buildConfigStore: BuildConfigStore) : UserAgentInterceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val requestBuilder = originalRequest.newBuilder()
        affixUserAgentHeader(requestBuilder)
        val request = requestBuilder.build()
        return chain.proceed(request)
    }

    private fun affixUserAgentHeader(builder: Request.Builder) {
        // header() replaces any User-Agent already on the request rather than adding a second
        // value.
        builder.header("User-Agent", "Android-MelroLioMobile-$appVersion")
    }

    /**
     * Read on every request, so it reflects the current build config value, e.g.
     * "Android-MelroLioMobile-1.2.3" for versionName "1.2.3".
     */
    private val appVersion: String
        get() = buildConfigStore.value.versionName
}
