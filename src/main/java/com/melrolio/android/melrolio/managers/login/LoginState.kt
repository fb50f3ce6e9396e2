/*
 * Lists every state of the login workflow as a closed set of singleton objects, so a when over
 * LoginState can be exhaustive and states compare by identity.
 */
package com.melrolio.android.melrolio.managers.login

sealed class LoginState() {
    object Init : LoginState()
    object ValidatingLockout : LoginState()
    object ApplicationLocked : LoginState()
    object ValidatingRefreshToken : LoginState()
    object EnterSiteKey : LoginState()
    object ValidatingSiteKey : LoginState()
    object EnterCredentials : LoginState()
    object AuthBiometrics : LoginState()
    object EnableBiometrics : LoginState()
    object DisplaySiteAgreement : LoginState()
    object Authenticated : LoginState()
    object ValidatingAuth0 : LoginState()
}
