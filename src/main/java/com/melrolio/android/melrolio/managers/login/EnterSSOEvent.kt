/*
 * Only ValidatingAuth0Code carries data, the code from the redirect; as a data class, two such
 * events with the same code compare equal.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * The SSO sign-in: the code from the redirect is being exchanged, then its outcome.
 */
sealed class EnterSSOEvent : LoginStateEvent {
    data class ValidatingAuth0Code(val code: String) : EnterSSOEvent()
    object RegisterBiometrics : EnterSSOEvent()
    object AuthSuccess : EnterSSOEvent()
    object Error : EnterSSOEvent()
}
