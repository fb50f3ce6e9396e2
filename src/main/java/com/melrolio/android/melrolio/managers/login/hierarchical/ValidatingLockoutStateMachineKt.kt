package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import h.f.a.d
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.multiton

/**
 * @param loginStateMachine The [LoginState] [StateMachine], whose state depends on the state of
 * this [LockoutState] [StateMachine]
 */
val validatingLockoutStateMachineModule = DI.Module("validatingLockoutStateMachineModule") {
    bind<d<LockoutState, LockoutStateEvent>>() with multiton { loginStateMachine: d<LoginState, LoginStateEvent> ->
        ValidatingLockoutStateMachine(instance(), instance(), loginStateMachine)
    }
}
