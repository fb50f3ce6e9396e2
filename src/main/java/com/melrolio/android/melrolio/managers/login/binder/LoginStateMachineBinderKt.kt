/*
 * Registers with Kodein how a LoginStateMachineBinder is built for a given login state machine.
 * The binding is a multiton keyed by that machine, so each distinct login machine gets one binder,
 * reused on later requests with the same argument. The three child machines come from factories
 * that also take the login machine, so each child is built for the parent this binder drives. The
 * settings store is a plain instance lookup. The JvmName annotation fixes the class name Java
 * callers see for this file.
 */
@file:JvmName("LoginStateMachineBinderKt")

package com.melrolio.android.melrolio.managers.login.binder

import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyState
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutState
import com.melrolio.android.melrolio.managers.login.hierarchical.LockoutStateEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.RefreshTokenState
import com.melrolio.android.melrolio.managers.login.hierarchical.RefreshTokenStateEvent
import lib.statemachine.core.StateMachine
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton

/**
 * A Kodein module that provides LoginStateMachineBinder.
 */
val loginStateMachineBinderModule = DI.Module(name = "loginStateMachineBinderModule") {
    // This lambda runs only on the first request for a given login machine.
    bind<LoginStateMachineBinder>() with multiton { loginStateMachine: StateMachine<LoginState, LoginStateEvent> ->
        LoginStateMachineBinderImpl(
            enterSiteKeyMachine = factory<StateMachine<LoginState, LoginStateEvent>, StateMachine<EnterSiteKeyState, EnterSiteKeyEvent>>().invoke(loginStateMachine),
            loginStateMachine = loginStateMachine,
            settingsManager = instance<SettingsStore>(),
            validatingLockoutMachine = factory<StateMachine<LoginState, LoginStateEvent>, StateMachine<LockoutState, LockoutStateEvent>>().invoke(loginStateMachine),
            validatingRefreshTokenMachine = factory<StateMachine<LoginState, LoginStateEvent>, StateMachine<RefreshTokenState, RefreshTokenStateEvent>>().invoke(loginStateMachine),
        )
    }
}
