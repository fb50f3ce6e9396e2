/*
 * Keeps authentication state in a MutableValueStore and never mutates it. Each change reads the
 * current AuthenticationState, builds a modified copy and pushes it with onResult, so every getter
 * sees the latest stored value. Session validity combines token expiry with a background timeout,
 * and the persistent-user setting can override that timeout.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.authentication.AuthenticationMode
import com.melrolio.android.melrolio.store2.MutableValueStore

internal class AuthenticationManagerImpl(
    private val authenticationStore: MutableValueStore<AuthenticationState>,
    private val timeoutSeconds: Long = 180,
    private val settingsManager: SettingsStore
) : AuthenticationManager {

    private val state: AuthenticationState
        get() = authenticationStore.value

    override fun clear() {
        authenticationStore.onResult(AuthenticationState())
    }

    /**
     * With the 180-second default and 200 seconds of background time, the session is invalid
     * unless the lock is enabled; an expired or invalid token fails regardless.
     */
    override val isSessionValid: Boolean
        get() = state.isValid &&
                !state.isTokenExpired &&
                // in this case we don't care if background activity has timed out
                (!state.isBackgroundTimedOut(timeoutSeconds) || isLockEnabled)

    override val token: AuthToken
        get() = state.authToken

    override fun onBackgroundCleared() {
        com.toxicbakery.logging.Arbor.d("background activity cleared")
        authenticationStore.onResult(state.clearBackgroundTimeStamp())
    }

    override val mode: AuthenticationMode
        get() = state.authenticationMode

    override fun setMode(value: AuthenticationMode) {
        authenticationStore.onResult(state.copy(authenticationMode = value))
    }

    /**
     * This is true even with an invalid session, as long as a non-blank refresh token exists.
     */
    override val canRefreshSession: Boolean
        get() = isSessionValid || state.hasRefreshToken

    /**
     * Both timestamps are set to now, so the background timeout counts from this moment until
     * onBackgroundCleared stores -1.
     */
    override fun setToken(value: AuthToken) {
        authenticationStore.onResult(
            state.copy(
                authenticatedAt = System.currentTimeMillis(),
                authToken = value,
                backgroundTimeStamp = System.currentTimeMillis()
            )
        )
    }

    override val isLockEnabled: Boolean
        get() = settingsManager.isUserPersistent

    override fun onBackgroundStarted() {
        com.toxicbakery.logging.Arbor.d("background activity started")
        authenticationStore.onResult(state.withBackgroundTimeStamp())
    }
}
