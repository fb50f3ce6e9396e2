/*
 * Registers a Kodein binding that builds the login presenter from injected collaborators. Whenever
 * the presenter is requested, the provider first builds three sub-flow state machines through
 * factories that each take a login state machine. It then resolves the remaining dependencies by
 * type, plus a redirect URL string by tag, and passes all thirteen to LoginPresenterImpl's
 * constructor. Every lookup runs at that point, so a missing binding shows up when the presenter
 * is resolved rather than when the module is loaded.
 */
package com.melrolio.android.melrolio.login.presenter

import androidx.biometric.BiometricManager
import com.melrolio.android.melrolio.encryption.TaskCompletionSignal as DataStore
import com.melrolio.android.melrolio.encryption.SiteRepository as Navigator
import com.melrolio.android.melrolio.auth.AuthRepository2 as AuthClient
import com.melrolio.android.melrolio.auth.AuthRepository as AuthConfiguration
import com.melrolio.android.melrolio.encryption.settings.SettingsStore as ResourceProvider
import com.melrolio.android.melrolio.user.UserRepository as SessionTokenProvider
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.AuthBiometricsEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.AuthBiometricsState
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterCredentialsEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterCredentialsState
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyState
import com.melrolio.android.melrolio.presentation.login.presenter.LoginPresenterImpl
import lib.statemachine.core.StateMachine
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * Binds [LoginPresenter] to a [LoginPresenterImpl] built from its injected dependencies.
 */
val loginPresenterModule = DI.Module("loginPresenterModule"){
    // A provider binding builds a new presenter, and reruns every lookup below, each time
    // LoginPresenter is resolved.
    bind<LoginPresenter>() with provider {
        // Each sub-flow state machine is created by a factory from a login state machine.
        val authBiometricsStateMachine : StateMachine<AuthBiometricsState, AuthBiometricsEvent> =
            factory<StateMachine<LoginState, LoginStateEvent>, StateMachine<AuthBiometricsState, AuthBiometricsEvent>>()(instance())
        // As with the biometrics machine, this factory gets its argument from its own instance()
        // call. Whether that is the same object as loginStateMachine depends on how that type is
        // bound.
        val credentialsStateMachine : StateMachine<EnterCredentialsState, EnterCredentialsEvent> =
            factory<StateMachine<LoginState, LoginStateEvent>, StateMachine<EnterCredentialsState, EnterCredentialsEvent>>()(instance())
        val siteKeyStateMachine : StateMachine<EnterSiteKeyState, EnterSiteKeyEvent> =
            factory<StateMachine<LoginState, LoginStateEvent>, StateMachine<EnterSiteKeyState, EnterSiteKeyEvent>>()(instance())
        val loginStateMachine : StateMachine<LoginState, LoginStateEvent> = instance()
        // Navigator and the other local type names here are the aliases given to the imported
        // types above.
        val navigator : Navigator = instance()
        val resourceProvider : ResourceProvider = instance()
        val dataStore : DataStore = instance()
        val loginManager : LoginManager = instance()
        val authClient : AuthClient = instance()
        // A plain String needs this tag to select the right binding. If nothing is bound under the
        // tag, the lookup fails when the provider runs.
        val redirectUrl : String = instance("AUTH_0_REDIRECT_URL")
        val biometricsManager : BiometricManager = instance()
        val sessionToken : SessionTokenProvider = instance()
        val configuration : AuthConfiguration = instance()

        // The arguments are positional, so their order must match the LoginPresenterImpl
        // constructor's parameter order.
        LoginPresenterImpl(
            authBiometricsStateMachine,
            credentialsStateMachine,
            siteKeyStateMachine,
            loginStateMachine,
            navigator,
            resourceProvider,
            dataStore,
            loginManager,
            authClient,
            redirectUrl,
            biometricsManager,
            sessionToken,
            configuration)
    }
}
