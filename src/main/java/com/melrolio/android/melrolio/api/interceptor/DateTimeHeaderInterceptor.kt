/*
 * OkHttp interceptor contract for adding a default Accept header.
 */
package com.melrolio.android.melrolio.api.interceptor

import okhttp3.Interceptor
import okhttp3.Response

interface DateTimeHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response
}
