package com.melrolio.android.melrolio.helpers.analytics

/**
 * Login identity provider.
 */
enum class LoginIdp {

	/** The IdServ identity provider. */
	IdServ,

	/** The Auth0 identity provider. */
	Auth0
}
