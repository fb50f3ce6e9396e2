/*
 * Signing methods, each carrying the lowercase string used when serialized.
 */
package com.melrolio.android.melrolio.helpers.analytics

enum class SigningMethod(val serializedValue: String) {
	PASSWORD("password"),
	AUTHORIZATION("authorization"),
	BIOMETRIC("biometric")
}
