/*
 * Inputs the site-key step reacts to, from a validation request through its failure and success
 * outcomes.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

sealed class EnterSiteKeyEvent {
    /**
     * Carries the entered key and whether forms are forced.
     */
    data class Validate(val siteKey: String, val isForceForms: Boolean) : EnterSiteKeyEvent()
    object InvalidSiteKey : EnterSiteKeyEvent()
    data class SiteKeyError(val throwable: Throwable) : EnterSiteKeyEvent()
    object SuccessBiometrics : EnterSiteKeyEvent()
    object SuccessPersistent : EnterSiteKeyEvent()
    object SuccessCredentials : EnterSiteKeyEvent()
    object SuccessSSO : EnterSiteKeyEvent()
}
