package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine
import com.toxicbakery.logging.Arbor

import h.f.a.d
import h.f.a.e

import io.reactivex.disposables.CompositeDisposable

import com.melrolio.android.melrolio.managers.login.AuthBiometricsEvent as LoginAuthBiometricsEvent

/**
 * State machine for seamless processing of biometric authentication fallback states.
 */
internal class AuthBiometricsStateMachine(
    private val loginMachine: d<LoginState, LoginStateEvent>,
    private val loginManager: LoginManager,
    private val settingsManager: SettingsStore,
    transitionMachineConfiguration: StateMachineConfiguration
) : TransitionRegisteredStateMachine<AuthBiometricsState, AuthBiometricsEvent>(
    transitionMachineConfiguration,
    AuthBiometricsState.Idle,
    // Both events keep the machine idle; the handling happens in j().
    e.b(e.a(AuthBiometricsState.Idle, AuthBiometricsEvent.AuthenticationSuccess::class), AuthBiometricsState.Idle),
    e.b(e.a(AuthBiometricsState.Idle, AuthBiometricsEvent.AuthenticationError::class), AuthBiometricsState.Idle)
) {
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Auth0 users fall back to SSO, everyone else to entering credentials.
     */
    private fun routeAfterAuthError() {
        // Drops any refresh still pending so its result cannot send a second event to the login
        // machine.
        disposables.clear()

        val isAuth0User = settingsManager.isAuth0User()
        if (isAuth0User) {
            loginMachine.f(LoginAuthBiometricsEvent.UseSSO)
        } else {
            loginMachine.f(LoginAuthBiometricsEvent.UseCredentials)
        }
    }

    /**
     * Login only completes if the refreshed settings allow device registration; otherwise the user
     * must enter credentials.
     */
    private fun completeBiometricLogin() {
        // Cancels an earlier refresh so only the latest success reports back.
        disposables.clear()

        disposables.add(loginManager.refreshCredentials()
            .map { it.settings.mobileSettings }
            .subscribe(
                { mobileSettings ->
                    if (mobileSettings.deviceRegistrationEnabled)
                        loginMachine.f(LoginAuthBiometricsEvent.AuthSuccess)
                    else
                        loginMachine.f(LoginAuthBiometricsEvent.UseCredentials)
                },
                {
                    // A failed refresh is treated like a biometric error and routed to the
                    // fallback login.
                    Arbor.e(it, "Failed to refresh credentials.")
                    routeAfterAuthError()
                }
            ))
    }

    /**
     * Each event leads to exactly one handler; the state stays Idle either way.
     */
    override fun j(
        stateMachine: d<AuthBiometricsState, AuthBiometricsEvent>,
        previousState: AuthBiometricsState,
        transition: AuthBiometricsEvent,
        currentState: AuthBiometricsState
    ) = when (transition) {
        is AuthBiometricsEvent.AuthenticationSuccess -> completeBiometricLogin()
        is AuthBiometricsEvent.AuthenticationError -> routeAfterAuthError()
    }
}
