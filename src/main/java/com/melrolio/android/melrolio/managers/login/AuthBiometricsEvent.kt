/*
 * Three payload-free outcomes; because the class is sealed, a when over it needs no else branch.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * Where biometric sign-in leads.
 */
sealed class AuthBiometricsEvent : LoginStateEvent {
    object UseCredentials : AuthBiometricsEvent()
    object UseSSO : AuthBiometricsEvent()
    object AuthSuccess : AuthBiometricsEvent()
}
