/*
 * Maps a Retrofit response to a Result: a successful response goes through responseMapper into
 * Success, and any other response becomes Error holding a ResponseException built from its code,
 * message and error body.
 */
package com.melrolio.android.melrolio.models.response

import com.melrolio.android.melrolio.api.rx.responseMapper
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.models.Result
import retrofit2.Response

fun <T> Response<T>.resultMapper(): Result =
    if (isSuccessful())
        Result.Success(responseMapper(this))
    else
        Result.Error(ResponseException(
            this.code(),
            this.message(),
            this.errorBody()
        ))
