/*
 * Applies the user's answer to the enable-biometrics prompt, stores it in the settings store and
 * reports the result to the parent login state machine. Its own state stays Idle, and onTransition
 * routes UserAuthorized and UserRejected to handlers. For an authorized Auth0 user the session is
 * refreshed first: success leads to acceptance, and failure is fed back in as UserRejected. Both
 * accept and decline mark the prompt as already asked.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.auth.AuthRepository2
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine
import com.toxicbakery.logging.Arbor

import lib.statemachine.core.StateMachine
import lib.statemachine.core.from
import lib.statemachine.core.to

import io.reactivex.disposables.CompositeDisposable

import com.melrolio.android.melrolio.managers.login.EnableBiometricsEvent as LoginEnableBiometricsEvent

/**
 * State machine for managing login biometrics activation.
 */
internal class EnableBiometricsStateMachine(
    private val encryptedAuthManager: AuthRepository2,
    private val loginMachine: StateMachine<LoginState, LoginStateEvent>,
    private val settingsManager: SettingsStore,
    transitionMachineConfiguration: StateMachineConfiguration
) : TransitionRegisteredStateMachine<EnableBiometricsState, EnableBiometricsEvent>(
    transitionMachineConfiguration,
    EnableBiometricsState.Idle,
    // Both events keep the machine idle; the handling happens in onTransition().
    EnableBiometricsState.Idle from EnableBiometricsEvent.UserAuthorized::class to EnableBiometricsState.Idle,
    EnableBiometricsState.Idle from EnableBiometricsEvent.UserRejected::class to EnableBiometricsState.Idle
) {
    /**
     * Holds the session refresh subscriptions started for Auth0 users.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /*
        An auth0 user's session is refreshed first, which registers the device;
        other users are accepted right away.
     */
    private fun onUserAuthorized() {
        if (settingsManager.isAuth0User)
            userAuthorizedSSO()
        else
            setAccepted()
    }

    private fun userAuthorizedSSO() {
        // On success, setAccepted runs and takes no value. On failure, the error is logged and
        // UserRejected is sent back into this machine, which runs declineEnableBiometrics.
        disposables.add(encryptedAuthManager.refreshSession().subscribe(
            ::setAccepted,
            {
                Arbor.e(it, "Error registering device")
                // Example: for an Auth0 user whose refresh fails, fingerprint ends up disabled,
                // the prompt is marked as asked and DeclinedSSO goes to the login machine.
                transition(EnableBiometricsEvent.UserRejected)
            }
        ))
    }

    private fun setAccepted() {
        // Settings are written before the login machine is notified of acceptance.
        settingsManager.isFingerprintEnabled = true
        // The prompt is marked as asked on both the accept and the decline path.
        settingsManager.setFingerprintAlreadyAsked(true)

        loginMachine.transition(LoginEnableBiometricsEvent.Accepted)
    }

    private fun declineEnableBiometrics() {
        settingsManager.isFingerprintEnabled = false
        settingsManager.setFingerprintAlreadyAsked(true)

        // The login machine gets a decline event that matches the login type: DeclinedSSO for
        // Auth0 users, DeclinedCredentials for others.
        if (settingsManager.isAuth0User)
            loginMachine.transition(LoginEnableBiometricsEvent.DeclinedSSO)
        else
            loginMachine.transition(LoginEnableBiometricsEvent.DeclinedCredentials)
    }

    /**
     * Both events leave the state Idle, and the exhaustive when over the sealed event class
     * chooses the handler.
     */
    override fun onTransition(
        stateMachine: StateMachine<EnableBiometricsState, EnableBiometricsEvent>,
        previousState: EnableBiometricsState,
        transition: EnableBiometricsEvent,
        currentState: EnableBiometricsState
    ) = when (transition) {
        is EnableBiometricsEvent.UserAuthorized -> onUserAuthorized()
        is EnableBiometricsEvent.UserRejected -> declineEnableBiometrics()
    }
}
