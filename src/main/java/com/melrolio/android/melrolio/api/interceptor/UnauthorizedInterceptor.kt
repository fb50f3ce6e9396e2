/*
 * OkHttp Interceptor subtype, giving dependency injection a distinct type to bind.
 */
package com.melrolio.android.melrolio.api.interceptor

import okhttp3.Interceptor
import okhttp3.Response

interface UnauthorizedInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response
}
