/*
 * A child state machine that checks whether the refresh token still works and reports the result
 * to a parent login state machine. Validate moves it from Idle to Validating. handleEvent then
 * fails at once or requests the site from the login manager. Success raises Validated and failure
 * raises ValidationError; each returns the machine to Idle and is forwarded to the parent as
 * TokenRefreshed or TokenNotValid.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.RefreshTokenEvent
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine
import lib.statemachine.core.StateMachine
import lib.statemachine.core.from
import lib.statemachine.core.to

/**
 * @property loginStateMachine State machine for the login states
 */
internal class ValidatingRefreshTokenStateMachine(
    transitionMachineConfiguration: StateMachineConfiguration,
    private val authenticationManager: AuthenticationManager,
    private val loginManager: LoginManager,
    private val loginStateMachine: StateMachine<LoginState, LoginStateEvent>
) : TransitionRegisteredStateMachine<RefreshTokenState, RefreshTokenStateEvent>(
    transitionMachineConfiguration,
    RefreshTokenState.Idle,
    RefreshTokenState.Idle from RefreshTokenStateEvent.Validate::class to RefreshTokenState.Validating,
    RefreshTokenState.Validating from RefreshTokenStateEvent.Validated::class to RefreshTokenState.Idle,
    RefreshTokenState.Validating from RefreshTokenStateEvent.ValidationError::class to RefreshTokenState.Idle
) {

    // Holds the pending getSite subscription so that later events can cancel it.
    private val compositeDisposable = io.reactivex.disposables.CompositeDisposable()

    override fun onTransition(
        stateMachine: StateMachine<RefreshTokenState, RefreshTokenStateEvent>,
        previousState: RefreshTokenState,
        transition: RefreshTokenStateEvent,
        currentState: RefreshTokenState
    ) {
        // Only the event is used, so the previous and current states do not affect what happens.
        handleEvent(transition)
    }

    private fun handleEvent(event: RefreshTokenStateEvent) {
        // Disposing any earlier request first means its callbacks cannot raise a late Validated or
        // ValidationError.
        compositeDisposable.clear()

        when (event) {
            RefreshTokenStateEvent.Validate -> {
                // Validation goes ahead only when canRefreshSession returns true; otherwise a
                // ValidationError is raised at once and no site request is made.
                if (authenticationManager.canRefreshSession) {
                    validateRefreshToken()
                } else {
                    transition(RefreshTokenStateEvent.ValidationError(Exception("Token can not be refreshed")))
                }
            }
            // Only the outcome reaches the parent, and the ValidationError's cause is dropped.
            RefreshTokenStateEvent.Validated -> loginStateMachine.transition(RefreshTokenEvent.TokenRefreshed)
            is RefreshTokenStateEvent.ValidationError -> loginStateMachine.transition(RefreshTokenEvent.TokenNotValid)
        }
    }

    private fun validateRefreshToken() {
        // ignoreElement and onErrorComplete give a Completable whose error is swallowed, so
        // subscribe() needs no error handler and the doOn callbacks alone report the outcome.
        compositeDisposable.add(
            loginManager.getSite()
                .doOnSuccess { transition(RefreshTokenStateEvent.Validated) }
                .doOnError { error ->
                    com.toxicbakery.logging.Arbor.e(error, "Failed to validate refresh token")
                    // This path carries the request's own error, while the early failure in
                    // handleEvent wraps a new Exception.
                    transition(RefreshTokenStateEvent.ValidationError(error))
                }
                .ignoreElement()
                .onErrorComplete()
                .subscribe()
        )
    }
}
