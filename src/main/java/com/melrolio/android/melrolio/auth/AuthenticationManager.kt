/*
 * Contract for the current authentication session: reads of the mode, the token and derived
 * validity flags, hooks that mark when background activity starts and ends, and operations that
 * replace or reset the state.
 */
package com.melrolio.android.melrolio.auth

import com.melrolio.android.melrolio.models.authentication.AuthToken
import com.melrolio.android.melrolio.models.authentication.AuthenticationMode

interface AuthenticationManager {
    val mode: AuthenticationMode
    val token: AuthToken

    // Derived from the current state, nothing is changed
    val isSessionValid: Boolean
    val canRefreshSession: Boolean
    val isLockEnabled: Boolean

    fun onBackgroundStarted()
    fun onBackgroundCleared()

    // state changing operations
    fun setMode(value: AuthenticationMode)
    fun setToken(value: AuthToken)
    fun clear()
}
