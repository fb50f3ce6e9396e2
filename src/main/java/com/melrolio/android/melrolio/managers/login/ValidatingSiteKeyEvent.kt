/*
 * Login-state events emitted after a site key is checked. All of them are singletons except
 * SiteKeyError, which carries the failure that stopped the check.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * Where the site-key check leads.
 */
sealed class ValidatingSiteKeyEvent : LoginStateEvent {
    object UseCredentials : ValidatingSiteKeyEvent()
    object UseBiometrics : ValidatingSiteKeyEvent()
    object UseSSO : ValidatingSiteKeyEvent()
    object PersistentRefresh : ValidatingSiteKeyEvent()
    object Invalid : ValidatingSiteKeyEvent()
    data class SiteKeyError(val throwable: Throwable) : ValidatingSiteKeyEvent()
}
