/*
 * Lists the authentication modes, each with its JSON string, and maps each mode to the analytics
 * LoginMethod it reports. SSO and AUTH_0 both map to Authorization.
 */
package com.melrolio.android.melrolio.models.authentication

import com.google.gson.annotations.SerializedName
import com.melrolio.android.melrolio.helpers.analytics.LoginMethod

enum class AuthenticationMode(val serializedName: String) {
    @SerializedName("None")
    NONE("None"),
    @SerializedName("WebForms")
    WEBFORMS("WebForms"),
    @SerializedName("SSO")
    SSO("SSO"),
    @SerializedName("AUTH_0")
    AUTH_0("AUTH_0"),
    @SerializedName("Fingerprint")
    FINGERPRINT("Fingerprint")
}

val AuthenticationMode.loginMethod: LoginMethod
    get() =
        when(this) {
            // NONE has no login method, so reading loginMethod on it throws a plain Exception.
            // Callers must rule out NONE before asking.
            AuthenticationMode.NONE -> throw Exception("Unsupported mode ${AuthenticationMode.NONE}")
            AuthenticationMode.WEBFORMS -> LoginMethod.Password
            AuthenticationMode.SSO -> LoginMethod.Authorization
            AuthenticationMode.AUTH_0 -> LoginMethod.Authorization
            AuthenticationMode.FINGERPRINT -> LoginMethod.Biometric
        }
