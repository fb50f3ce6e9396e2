/*
 * Two payload-free objects; a when over this sealed class must cover both.
 */
package com.melrolio.android.melrolio.managers.login

/**
 * The user's answer to the site agreement.
 */
sealed class DisplaySiteAgreementEvent : LoginStateEvent {
    object Accepted : DisplaySiteAgreementEvent()
    object Rejected : DisplaySiteAgreementEvent()
}
