/*
 * Inputs to the biometric authentication machine: success, or an error with code and message.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

internal sealed class AuthBiometricsEvent {
    object AuthenticationSuccess : AuthBiometricsEvent()
    data class AuthenticationError(val errorCode: Int, val errorString: CharSequence) : AuthBiometricsEvent()
}
