/*
 * A Kodein module for the registration layout. It binds RegisterBiometricsPresenter with a
 * provider, so each retrieval builds a new RegisterBiometricsPresenterImpl.
 */
package com.melrolio.android.melrolio.ui.widget.biometrics

import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnableBiometricsState
import com.melrolio.android.melrolio.managers.login.hierarchical.EnableBiometricsEvent
import lib.statemachine.core.StateMachine
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider

object RegisterBiometricsModule {
    val module: DI.Module get() = MODULE

    private val MODULE: DI.Module = DI.Module("registerBiometricsLayoutModule") {
        // Resolves a factory that maps the login state machine to an enable-biometrics state
        // machine. It is called with the login machine from instance(), and the result goes to the
        // presenter.
        bind<RegisterBiometricsPresenter>() with provider { RegisterBiometricsPresenterImpl(
            factory<StateMachine<LoginState, LoginStateEvent>, StateMachine<EnableBiometricsState, EnableBiometricsEvent>>()(instance())) }
    }
}
