/*
 * Unwraps a Retrofit response: a 2xx returns its body, anything else, e.g. 404, throws
 * ResponseException with code, message and error body.
 */
package com.melrolio.android.melrolio.api.rx

import com.melrolio.android.melrolio.managers.error.ResponseException

import retrofit2.Response

fun <T> responseMapper(response: Response<T>): T {
	return when (response.isSuccessful) {
		true -> response.body()!!
		false -> throw ResponseException(response.code(), response.message(), response.errorBody())
	}
}
