package com.melrolio.android.melrolio.api.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * OkHttp interceptor that adds the required "Accept" header to ensure
 * consistent dates/times are returned from the API.
 */
internal class DateTimeHeaderInterceptorImpl : DateTimeHeaderInterceptor {

    companion object {
        private const val HTTP_HEADER_ACCEPT = "Accept"
        /**
         * Vendor epoch JSON is preferred; the q=0.9 wildcard still accepts any other type as a
         * fallback.
         */
        private const val PDMS_API_HEADER = "application/vnd.melrolio.json.epoch+json,*/*;q=0.9"
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.request().run {
            val requestBuilder = newBuilder()
            // An Accept header already set by the caller is kept, so only requests without one get
            // the default.
            if (header(HTTP_HEADER_ACCEPT) == null) {
                requestBuilder.addHeader(HTTP_HEADER_ACCEPT, PDMS_API_HEADER)
            }
            chain.proceed(requestBuilder.build())
        }
    }
}
