/*
 * Retrofit call that fetches app-versions.json once, wrapping the parsed LockoutResponse together
 * with its HTTP status.
 */
package com.melrolio.android.melrolio.api.lockout

import com.melrolio.android.melrolio.models.lockout.LockoutResponse

import io.reactivex.Single

import retrofit2.Response
import retrofit2.http.GET

interface LockoutAPI {
	@GET("app-versions.json")
	fun appLockout(): Single<Response<LockoutResponse>>
}
