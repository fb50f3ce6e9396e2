/*
 * Ends a session by starting server-side logout calls, clearing in-memory authentication and
 * navigation data, and, for a hard logout, also wiping stored login settings.
 */
package com.melrolio.android.melrolio.managers.login

import com.melrolio.android.melrolio.api.Auth0EventAPI
import com.melrolio.android.melrolio.api.UserAPI
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsLogin
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.ui.widget.browse.provider.NavMapRegistry

class LogoutManagerImpl(
    private val analyticsLogin: AnalyticsLogin,
    private val authenticationManager: AuthenticationManager,
    private val auth0EventAPI: Auth0EventAPI,
    private val navigableDataProviderStore: NavMapRegistry,
    private val settingsManager: SettingsStore,
    private val userAPI: UserAPI
) : LogoutManager {

    private fun logOutAuth0() {
        // Fire-and-forget: the response is reduced to completion and any error is turned into
        // completion, so logout neither waits on the network nor fails because of it.
        auth0EventAPI.auth0LogOutEvent().ignoreElement().onErrorComplete().subscribe()
    }

    private fun unregisterNotifications() {
        userAPI.deregisterNotifications(settingsManager.deviceUniqueId).ignoreElement().onErrorComplete().subscribe()
    }

    override fun logout(logoutType: LogoutType) {
        if (settingsManager.isAuth0User) {
            logOutAuth0()
        }
        unregisterNotifications()
        analyticsLogin.onLoginCancelled()
        authenticationManager.clear()
        navigableDataProviderStore.clear()
        // Only HARD also resets the persisted identity and biometric preferences; any other type
        // keeps the username, registration key and fingerprint settings for the next login.
        if (logoutType == LogoutType.HARD) {
            settingsManager.isUserPersistent = false
            settingsManager.deviceRegistrationKey = ""
            settingsManager.setFingerprintAlreadyAsked(false)
            settingsManager.isFingerprintEnabled = false
            settingsManager.username = ""
        }
    }
}
