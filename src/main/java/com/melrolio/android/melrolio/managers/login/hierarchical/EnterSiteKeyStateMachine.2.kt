package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import lib.statemachine.core.StateMachine
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.multiton

/**
 * Kodein module supplying the site-key state machine; only the parent login machine is passed
 * explicitly, the other five constructor arguments are resolved from the container.
 */
internal val enterSiteKeyStateMachineModule = DI.Module("enterSiteKeyStateMachineModule") {
    // Multiton caches one instance per distinct login state machine argument, so the same parent
    // always yields the same child machine.
    bind<StateMachine<EnterSiteKeyState, EnterSiteKeyEvent>>() with multiton { loginStateMachine: StateMachine<LoginState, LoginStateEvent> ->
        EnterSiteKeyStateMachine(
            instance(),
            instance(),
            instance(),
            loginStateMachine,
            instance(),
            instance(),
        )
    }
}
