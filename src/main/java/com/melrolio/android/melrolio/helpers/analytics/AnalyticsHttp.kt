package com.melrolio.android.melrolio.helpers.analytics

/**
 * Events related to HTTP communication.
 */
interface AnalyticsHttp {
	/**
	 * A login request has been sent.
	 * @param loginIdp The identity provider to use for the login attempt.
	 * @param loginMethod The login method to use for the login attempt.
	 */
	fun onLoginRequest(loginIdp: LoginIdp, loginMethod: LoginMethod)

	/**
	 * A login response has been received.
	 * @param loginIdp The identity provider used for the login attempt.
	 */
	fun onLoginResponse(loginIdp: LoginIdp)
}
