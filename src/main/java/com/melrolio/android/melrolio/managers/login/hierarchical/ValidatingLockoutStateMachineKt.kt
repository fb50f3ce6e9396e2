/*
 * Registers the lockout state machine with the Kodein container as a multiton keyed by the login
 * state machine. Each distinct login state machine argument gets its own lockout machine, built
 * with the configuration and lockout manager resolved from the container.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import lib.statemachine.core.StateMachine
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.multiton

/**
 * @param loginStateMachine The [LoginState] [StateMachine], whose state depends on the state of
 * this [LockoutState] [StateMachine]
 */
val validatingLockoutStateMachineModule = DI.Module("validatingLockoutStateMachineModule") {
    bind<StateMachine<LockoutState, LockoutStateEvent>>() with multiton { loginStateMachine: StateMachine<LoginState, LoginStateEvent> ->
        ValidatingLockoutStateMachine(instance(), instance(), loginStateMachine)
    }
}
