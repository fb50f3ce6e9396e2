/*
 * A data class, so two submissions with the same key and the same flag compare equal.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * A site key was submitted; [forceForms] asks for the credentials form even on an SSO site.
 */
sealed class EnterSiteKeyEvent : LoginStateEvent {
    data class ValidateSiteKey(val siteKey: String, val forceForms: Boolean) : EnterSiteKeyEvent()
}
