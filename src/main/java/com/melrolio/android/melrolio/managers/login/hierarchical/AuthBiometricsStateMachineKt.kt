/*
 * Kodein module that builds an AuthBiometricsStateMachine for a given parent login state machine.
 * It resolves the login manager, configuration and settings store from the container.
 */
@file:JvmName("AuthBiometricsStateMachineKt")

package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent

import lib.statemachine.core.StateMachine

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.multiton

internal val authBiometricsStateMachineModule = DI.Module(
    name = "authBiometricsStateMachineModule"
) {
    // The multiton caches one instance per distinct login machine argument, so each parent login
    // machine gets its own child machine.
    bind<StateMachine<AuthBiometricsState, AuthBiometricsEvent>>() with multiton { loginStateMachine: StateMachine<LoginState, LoginStateEvent> ->
        AuthBiometricsStateMachine(
            loginMachine = loginStateMachine,
            loginManager = instance(),
            transitionMachineConfiguration = instance(),
            settingsManager = instance()
        )
    }
}
