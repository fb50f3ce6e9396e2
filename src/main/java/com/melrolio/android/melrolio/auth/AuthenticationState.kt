/*
 * Immutable snapshot of authentication state. The expiry and background checks compare stored
 * millisecond timestamps against the current clock, and the timestamp helpers return modified
 * copies.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.authentication.AuthenticationMode

data class AuthenticationState(
    val authenticatedAt: Long = 0,
    val authenticationMode: AuthenticationMode = AuthenticationMode.NONE,
    val authToken: AuthToken = AuthToken(),
    val backgroundTimeStamp: Long = 0
) {
    /**
     * Elapsed time is truncated to whole seconds: authenticated 599.9 s ago with expiresIn 600
     * gives 599, which is not expired; at 600 s it is expired.
     */
    val isTokenExpired: Boolean
        get() = (System.currentTimeMillis() - authenticatedAt) / 1000 >= authToken.expiresIn

    /**
     * A default-constructed state fails this check, since authenticatedAt stays 0 until a token is
     * set.
     */
    val isValid: Boolean
        get() = authToken.isValid() && authenticatedAt > 0

    val hasRefreshToken: Boolean
        get() = !authToken.refreshToken.isBlank()

    // a background time stamp of -1 means no background period is being tracked
    fun isBackgroundTimedOut(timeoutSeconds: Long): Boolean {
        return backgroundTimeStamp != -1L && ((System.currentTimeMillis() - backgroundTimeStamp) / 1000) >= timeoutSeconds
    }

    fun withBackgroundTimeStamp(timestamp: Long = System.currentTimeMillis()): AuthenticationState {
        return copy(backgroundTimeStamp = timestamp)
    }

    fun clearBackgroundTimeStamp(): AuthenticationState {
        return withBackgroundTimeStamp(-1L)
    }
}
