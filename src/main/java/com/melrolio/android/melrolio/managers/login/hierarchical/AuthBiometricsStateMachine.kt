/*
 * Turns the outcome of a biometric prompt into events on the parent login state machine. Its own
 * state stays Idle, and onTransition sends each event to a handler. On success it refreshes
 * credentials, then picks AuthSuccess or UseCredentials from the device-registration setting. An
 * error, or a failed refresh, picks UseSSO or UseCredentials depending on whether the user is an
 * Auth0 user. A shared CompositeDisposable holds the refresh subscription, and every handler
 * clears it first.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine
import com.toxicbakery.logging.Arbor

import lib.statemachine.core.StateMachine
import lib.statemachine.core.from
import lib.statemachine.core.to

import io.reactivex.disposables.CompositeDisposable

import com.melrolio.android.melrolio.managers.login.AuthBiometricsEvent as LoginAuthBiometricsEvent

/**
 * State machine for seamless processing of biometric authentication fallback states.
 */
internal class AuthBiometricsStateMachine(
    private val loginMachine: StateMachine<LoginState, LoginStateEvent>,
    private val loginManager: LoginManager,
    private val settingsManager: SettingsStore,
    transitionMachineConfiguration: StateMachineConfiguration
) : TransitionRegisteredStateMachine<AuthBiometricsState, AuthBiometricsEvent>(
    transitionMachineConfiguration,
    AuthBiometricsState.Idle,
    // Both events keep the machine idle; the handling happens in onTransition().
    AuthBiometricsState.Idle from AuthBiometricsEvent.AuthenticationSuccess::class to AuthBiometricsState.Idle,
    AuthBiometricsState.Idle from AuthBiometricsEvent.AuthenticationError::class to AuthBiometricsState.Idle
) {
    /**
     * Holds at most one pending credential refresh. Clearing it disposes that subscription, so a
     * stale result cannot drive the login machine after a newer event.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    private fun routeAfterAuthError() {
        // Cancels any refresh still pending from an earlier success event before routing away.
        disposables.clear()

        // Example: when isAuth0User is true, UseSSO goes to the login machine; when it is false,
        // UseCredentials does.
        val isAuth0User = settingsManager.isAuth0User
        if (isAuth0User) {
            loginMachine.transition(LoginAuthBiometricsEvent.UseSSO)
        } else {
            loginMachine.transition(LoginAuthBiometricsEvent.UseCredentials)
        }
    }

    private fun completeBiometricLogin() {
        disposables.clear()

        // Refreshes credentials and keeps only the mobile settings from the result. The
        // subscription is stored so a later event can cancel it.
        disposables.add(loginManager.refreshCredentials()
            .map { it.settings.mobileSettings }
            .subscribe(
                { mobileSettings ->
                    if (mobileSettings.deviceRegistrationEnabled)
                        // With device registration enabled, the biometric login completes;
                        // otherwise the user is sent to credential entry.
                        loginMachine.transition(LoginAuthBiometricsEvent.AuthSuccess)
                    else
                        loginMachine.transition(LoginAuthBiometricsEvent.UseCredentials)
                },
                {
                    // A failed refresh is handled like a biometric error and falls back to SSO or
                    // credentials.
                    Arbor.e(it, "Failed to refresh credentials.")
                    routeAfterAuthError()
                }
            ))
    }

    /**
     * Both events lead to Idle, so the outcome is decided here by the event type. The when is
     * exhaustive over the sealed event class.
     */
    override fun onTransition(
        stateMachine: StateMachine<AuthBiometricsState, AuthBiometricsEvent>,
        previousState: AuthBiometricsState,
        transition: AuthBiometricsEvent,
        currentState: AuthBiometricsState
    ) = when (transition) {
        is AuthBiometricsEvent.AuthenticationSuccess -> completeBiometricLogin()
        is AuthBiometricsEvent.AuthenticationError -> routeAfterAuthError()
    }
}
