/*
 * Pulls a short error code out of failures and labels responses as success or failure.
 */
package com.melrolio.android.melrolio.util

import com.melrolio.android.melrolio.managers.error.ResponseException
import org.json.JSONObject
import retrofit2.Response

val Throwable.errorCode: String
    get() = when (this) {
        is ResponseException -> {
            // Expects the body to hold error.code. Unparsable text, a missing key or any other
            // Throwable type all yield unknown_error.
            try {
                val authError = JSONObject(this.authError.error)
                authError.getJSONObject("error").getString("code")
            } catch (e: Exception) {
                "unknown_error"
            }
        }
        else -> "unknown_error"
    }

val <T> Response<T>.successOrFailure: String
    get() = if (this.isSuccessful) "Success" else "Failure"
