/*
 * Registers a Kodein DI factory for the refresh-token validation machine, built from three
 * container-resolved dependencies plus its parent login state machine.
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
 * The multiton keeps one instance per distinct login state machine argument, so lookups with the
 * same parent reuse it.
 */
val validatingRefreshTokenMachineModule = DI.Module("validatingRefreshTokenMachineModule") {
    // One refresh token machine per login state machine
    bind<StateMachine<RefreshTokenState, RefreshTokenStateEvent>>() with multiton { loginStateMachine: StateMachine<LoginState, LoginStateEvent> ->
        ValidatingRefreshTokenStateMachine(
            instance(),
            instance(),
            instance(),
            loginStateMachine
        )
    }
}
