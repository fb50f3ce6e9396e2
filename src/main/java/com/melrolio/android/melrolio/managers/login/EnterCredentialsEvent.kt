/*
 * Four payload-free outcomes of the credentials step; a when over them must handle all four.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * Where the credentials step leads.
 */
sealed class EnterCredentialsEvent : LoginStateEvent {
    object RegisterBiometrics : EnterCredentialsEvent()
    object AuthSuccess : EnterCredentialsEvent()
    object SelectSite : EnterCredentialsEvent()
    object AuthError : EnterCredentialsEvent()
}
