/*
 * The user's answer to the offer to enable biometric login.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

internal sealed class EnableBiometricsEvent {
    object UserAuthorized : EnableBiometricsEvent()

    object UserRejected : EnableBiometricsEvent()
}
