/*
 * Carries a failed HTTP response as an exception whose message is "code: message", and turns its
 * error body into an AuthError only when authError is first read.
 */
package com.melrolio.android.melrolio.managers.error

import com.google.gson.Gson
import com.melrolio.android.melrolio.models.authentication.AuthError
import okhttp3.ResponseBody

data class ResponseException(
    val httpCode: Int,
    val httpMessage: String,
    private val errorResponseBody: ResponseBody?
) : Exception("$httpCode: $httpMessage") {
    private val gsonDelegate by lazy(GsonFactory)

    val authError: AuthError by lazy {
        if (errorResponseBody == null) {
            AuthError("", "")
        } else {
            // JSON bodies are parsed by Gson; any other body is read as text and used for both
            // AuthError fields.
            if (errorResponseBody.contentType()?.subtype == "json") {
                gsonDelegate.fromJson(errorResponseBody.charStream(), AuthError::class.java)
            } else {
                val body = errorResponseBody.string()
                AuthError(body, body)
            }
        }
    }

    private object GsonFactory : () -> Gson {
        override fun invoke() = Gson()
    }
}
