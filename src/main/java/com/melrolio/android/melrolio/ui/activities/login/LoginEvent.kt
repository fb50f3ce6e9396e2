/*
 * Each case is one user action the login presenter reacts to, carrying the values that action
 * needs.
 */
package com.melrolio.android.melrolio.ui.activities.login

/**
 * What the user did on the login screen.
 */
sealed class LoginEvent {
    /**
     * rememberSiteKey asks to keep the site key for later sign-ins.
     */
    data class ValidateSiteKey(val siteKey: String, val rememberSiteKey: Boolean) : LoginEvent()
    data class ValidateCredentials(val username: String, val password: String, val rememberPassword: Boolean) : LoginEvent()
    object AcceptSiteAgreement : LoginEvent()
    object RejectSiteAgreement : LoginEvent()
    object UseSsoOrCredentials : LoginEvent()
    object AuthenticationSucceeded : LoginEvent()
    data class ValidateAuth0Code(val token: String) : LoginEvent()
}
