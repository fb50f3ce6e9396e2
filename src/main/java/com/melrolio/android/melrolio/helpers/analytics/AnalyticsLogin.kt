package com.melrolio.android.melrolio.helpers.analytics

/**
 * Login lifecycle events: started, cancelled or completed.
 */
interface AnalyticsLogin {
	/**
	 * The login attempt has been initiated.
	 * @param loginIdp The identity provider to use for the login attempt.
	 * @param loginMethod The login method to use for the login attempt.
	 */
	fun onLoginStarted(loginIdp: LoginIdp, loginMethod: LoginMethod)

	/**
	 * The login attempt has been cancelled before completion.
	 */
	fun onLoginCancelled()

	/**
	 * The login attempt has completed successfully.
	 * @param loginIdp The identity provider used for the login attempt.
	 * @param loginMethod The login method used for the login attempt.
	 */
	fun onLoginCompleted(loginIdp: LoginIdp, loginMethod: LoginMethod)
}
