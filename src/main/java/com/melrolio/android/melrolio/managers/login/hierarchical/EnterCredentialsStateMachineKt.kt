/*
 * Declares a DI module that builds credential-entry state machines, each tied to a parent login
 * state machine.
 */
@file:JvmName("EnterCredentialsStateMachineKt")

package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent

import lib.statemachine.core.StateMachine

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.multiton

val enterCredentialsStateMachineModule = DI.Module("enterCredentialsStateMachineModule") {
    bind<StateMachine<EnterCredentialsState, EnterCredentialsEvent>>() with
            // Multiton keeps one instance per distinct argument, so the same login machine always
            // yields the same child machine; the other constructor arguments are resolved by type.
            multiton { loginStateMachine: StateMachine<LoginState, LoginStateEvent> ->
            EnterCredentialsStateMachine(
                instance(), instance(),
                instance(), instance(),
                instance(), instance(),
                loginStateMachine, instance(),
                instance(), instance(),
                instance()
            )
        }
}
