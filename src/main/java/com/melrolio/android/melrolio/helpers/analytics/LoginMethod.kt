package com.melrolio.android.melrolio.helpers.analytics

/**
 * Login method.
 */
enum class LoginMethod(val analyticsName: String) {

	/** Login with a password. */
	Password("password"),

	/** Login by authorization. */
	Authorization("authorization"),

	/** Biometric login. */
	Biometric("biometric")
}
