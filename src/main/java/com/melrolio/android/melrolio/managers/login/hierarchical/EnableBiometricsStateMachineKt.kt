/*
 * Builds a Kodein module that creates one EnableBiometricsStateMachine for each parent login state
 * machine, and exposes that module through a public getter so other DI setup can import it.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import lib.statemachine.core.StateMachine
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.multiton

/*=================================================================
EnableBiometricsStateMachine configuration
=================================================================*/

private val enableBiometricsStateMachineModule = DI.Module("enableBiometricsStateMachineModule") {
    // Multiton keys the cache on loginMachine, so the same login machine always gets back the same
    // child machine. The other three constructor arguments are resolved from the container, so it
    // must also bind them.
    bind<StateMachine<EnableBiometricsState, EnableBiometricsEvent>>() with multiton { loginMachine: StateMachine<LoginState, LoginStateEvent> ->
        EnableBiometricsStateMachine(instance(), loginMachine, instance(), instance())
    }
}

fun getEnableBiometricsStateMachineModule() = enableBiometricsStateMachineModule
