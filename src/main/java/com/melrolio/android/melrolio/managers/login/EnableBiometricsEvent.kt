/*
 * Declining is split by sign-in kind, so the next step can tell a credentials user from an SSO
 * user.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * The user's answer to the biometrics opt-in.
 */
sealed class EnableBiometricsEvent : LoginStateEvent {
    object Accepted : EnableBiometricsEvent()
    object DeclinedCredentials : EnableBiometricsEvent()
    object DeclinedSSO : EnableBiometricsEvent()
}
