/*
 * OkHttp interceptor contract; the implementations shown here attach authentication headers.
 */
package com.melrolio.android.melrolio.api.interceptor

import okhttp3.Interceptor
import okhttp3.Response

interface AuthenticationInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response
}
