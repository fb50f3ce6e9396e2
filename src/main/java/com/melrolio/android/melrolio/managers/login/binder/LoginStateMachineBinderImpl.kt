/*
 * Relays chosen transitions of the login state machine to three child machines, and once back to
 * the login machine itself. A lockout-validation event starts the lockout check, a not-locked
 * result starts refresh-token validation, and a site key validation request is repackaged as the
 * child's Validate event. When the token turns out invalid, the stored site key is read from
 * settings and, if present, fed back into the login machine. Every other event is ignored.
 */
package com.melrolio.android.melrolio.managers.login.binder

import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.AppLockoutEvent
import com.melrolio.android.melrolio.managers.login.InitEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.RefreshTokenEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyState
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutStateEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.RefreshTokenState
import com.melrolio.android.melrolio.managers.login.hierarchical.RefreshTokenStateEvent
import lib.statemachine.core.StateMachine

/**
 * An implementation for LoginStateMachineBinder that delegates events between a LoginStateMachine and
 * hierarchical state machines under it.
 */
internal class LoginStateMachineBinderImpl(
    private val enterSiteKeyMachine: StateMachine<EnterSiteKeyState, EnterSiteKeyEvent>,
    private val loginStateMachine: StateMachine<LoginState, LoginStateEvent>,
    private val settingsManager: SettingsStore,
    private val validatingLockoutMachine: StateMachine<LockoutState, LockoutStateEvent>,
    private val validatingRefreshTokenMachine: StateMachine<RefreshTokenState, RefreshTokenStateEvent>
) : LoginStateMachineBinder {

    /**
     * Only the event type picks the branch; newState is used only in the invalid-token case. The
     * fully qualified ValidateSiteKey is the login-level event, not the imported child-level
     * EnterSiteKeyEvent.
     */
    override fun onTransition(transition: LoginStateEvent, newState: LoginState) {
        when(transition) {
            is InitEvent.ValidateAppLockout -> validatingLockoutMachine.transition(LockoutStateEvent.Check)
            is AppLockoutEvent.AppNotLocked -> validatingRefreshTokenMachine.transition(RefreshTokenStateEvent.Validate)
            is RefreshTokenEvent.TokenNotValid -> validateStoredSiteKey(newState)
            is com.melrolio.android.melrolio.managers.login.EnterSiteKeyEvent.ValidateSiteKey -> enterSiteKeyMachine.transition(EnterSiteKeyEvent.Validate(
                siteKey = transition.siteKey, isForceForms = transition.forceForms
            ))
            else -> {}
        }
    }

    private fun validateStoredSiteKey(currentState: LoginState) {
        when (currentState) {
            // Acts only if the login machine has already moved to EnterSiteKey; in any other state
            // the settings are not read.
            LoginState.EnterSiteKey -> {
                val siteKey = settingsManager.siteKey
                // A blank or whitespace-only stored key sends no event from here.
                if (siteKey.isNotBlank()) {
                    // The key goes back through the login machine with forceForms false.
                    loginStateMachine.transition(
                        com.melrolio.android.melrolio.managers.login.EnterSiteKeyEvent.ValidateSiteKey(siteKey, false)
                    )
                }
            }
            else -> {}
        }
    }
}
