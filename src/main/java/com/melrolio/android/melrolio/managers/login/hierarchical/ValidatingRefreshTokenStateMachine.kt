package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.RefreshTokenEvent
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine
import h.f.a.d
import h.f.a.e_2

/**
 * @property loginStateMachine State machine for the login states
 */
internal class ValidatingRefreshTokenStateMachine(
    transitionMachineConfiguration: StateMachineConfiguration,
    private val authenticationManager: AuthenticationManager,
    private val loginManager: LoginManager,
    private val loginStateMachine: d<LoginState, LoginStateEvent>
) : TransitionRegisteredStateMachine<RefreshTokenState, RefreshTokenStateEvent>(
    transitionMachineConfiguration,
    RefreshTokenState.Idle,
    e_2.b(e_2.a(RefreshTokenState.Idle, RefreshTokenStateEvent.Validate::class), RefreshTokenState.Validating),
    e_2.b(e_2.a(RefreshTokenState.Validating, RefreshTokenStateEvent.Validated::class), RefreshTokenState.Idle),
    e_2.b(e_2.a(RefreshTokenState.Validating, RefreshTokenStateEvent.ValidationError::class), RefreshTokenState.Idle)
) {

    private val compositeDisposable = j.a.e0.a()

    override fun onTransition(
        stateMachine: d<RefreshTokenState, RefreshTokenStateEvent>,
        previousState: RefreshTokenState,
        transition: RefreshTokenStateEvent,
        currentState: RefreshTokenState
    ) {
        // Handling depends only on which event fired; previousState and currentState are not
        // consulted.
        handleEvent(transition)
    }

    private fun handleEvent(event: RefreshTokenStateEvent) {
        compositeDisposable.e()

        when (event) {
            RefreshTokenStateEvent.Validate -> {
                // Validation goes ahead only when isReauthRequired returns true; otherwise a
                // ValidationError is raised at once and no site request is made.
                if (authenticationManager.isReauthRequired()) {
                    validateRefreshToken()
                } else {
                    f(RefreshTokenStateEvent.ValidationError(Exception("Token can not be refreshed")))
                }
            }
            // Results go back to the login machine. Validated maps to TokenRefreshed, and every
            // ValidationError, whatever its cause, maps to TokenNotValid.
            RefreshTokenStateEvent.Validated -> loginStateMachine.f(RefreshTokenEvent.TokenRefreshed)
            is RefreshTokenStateEvent.ValidationError -> loginStateMachine.f(RefreshTokenEvent.TokenNotValid)
        }
    }

    /**
     * A successful site fetch is taken as proof that the refresh token is valid. A failure is
     * logged and wrapped in a ValidationError that carries the original error.
     */
    private fun validateRefreshToken() {
        compositeDisposable.b(
            loginManager.getSite()
                .l { f(RefreshTokenStateEvent.Validated) }
                .j { error ->
                    com.toxicbakery.logging.Arbor.e(error, "Failed to validate refresh token")
                    f(RefreshTokenStateEvent.ValidationError(error))
                }
                .u()
                .t()
                .x()
        )
    }
}
