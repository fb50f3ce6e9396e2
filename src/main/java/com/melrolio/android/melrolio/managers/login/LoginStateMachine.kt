/*
 * Builds the top-level login workflow as a transition table and exposes it through dependency
 * injection. The machine starts in Init, and each entry says which event class moves it from one
 * state to another. For example, Init on ValidateAppLockout goes to ValidatingLockout,
 * AppNotLocked then leads to ValidatingRefreshToken, and TokenNotValid then leads to EnterSiteKey.
 * After each transition the machine hands the event and the new state to a binder. That binder is
 * created lazily from a factory that receives the machine itself. Consumers see only the
 * StateMachine interface, bound as one shared instance.
 */
package com.melrolio.android.melrolio.managers.login

import com.melrolio.android.melrolio.managers.login.binder.LoginStateMachineBinder
import com.melrolio.android.melrolio.managers.login.binder.loginStateMachineBinderModule
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine

import lib.statemachine.core.StateMachine
import lib.statemachine.core.from
import lib.statemachine.core.to

import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * These are the external states that the application is necessarily concerned with during the login workflow.
 */
private class LoginStateMachine(
    transitionMachineConfiguration: StateMachineConfiguration,
    binderFactory: (StateMachine<LoginState, LoginStateEvent>) -> LoginStateMachineBinder
) : TransitionRegisteredStateMachine<LoginState, LoginStateEvent>(
    transitionMachineConfiguration,
    LoginState.Init,
    // Init transitions
    LoginState.Init from InitEvent.ValidateAppLockout::class to LoginState.ValidatingLockout,
    // App lockout state transitions
    LoginState.ValidatingLockout from AppLockoutEvent.AppNotLocked::class to LoginState.ValidatingRefreshToken,
    LoginState.ValidatingLockout from AppLockoutEvent.AppLocked::class to LoginState.ApplicationLocked,
    // Refresh token transitions
    LoginState.ValidatingRefreshToken from RefreshTokenEvent.TokenNotValid::class to LoginState.EnterSiteKey,
    LoginState.ValidatingRefreshToken from RefreshTokenEvent.TokenRefreshed::class to LoginState.DisplaySiteAgreement,
    // Site Key state transitions
    LoginState.EnterSiteKey from EnterSiteKeyEvent.ValidateSiteKey::class to  LoginState.ValidatingSiteKey,
    LoginState.EnterSiteKey from EnterSSOEvent.ValidatingAuth0Code::class to  LoginState.ValidatingAuth0,
    // SSO state transitions
    LoginState.ValidatingAuth0 from EnterSSOEvent.RegisterBiometrics::class to LoginState.EnableBiometrics,
    LoginState.ValidatingAuth0 from EnterSSOEvent.AuthSuccess::class to LoginState.DisplaySiteAgreement,
    LoginState.ValidatingAuth0 from EnterSSOEvent.Error::class to LoginState.EnterSiteKey,
    // Validating Site Key state transitions
    LoginState.ValidatingSiteKey from ValidatingSiteKeyEvent.UseCredentials::class to LoginState.EnterCredentials,
    LoginState.ValidatingSiteKey from ValidatingSiteKeyEvent.UseBiometrics::class to LoginState.AuthBiometrics,
    LoginState.ValidatingSiteKey from ValidatingSiteKeyEvent.UseSSO::class to LoginState.EnterSiteKey,
    LoginState.ValidatingSiteKey from ValidatingSiteKeyEvent.PersistentRefresh::class to LoginState.DisplaySiteAgreement,
    LoginState.ValidatingSiteKey from ValidatingSiteKeyEvent.Invalid::class to LoginState.EnterSiteKey,
    LoginState.ValidatingSiteKey from ValidatingSiteKeyEvent.SiteKeyError::class to LoginState.EnterSiteKey,
    // Authenticate Biometrics state transitions
    LoginState.AuthBiometrics from AuthBiometricsEvent.UseCredentials::class to LoginState.EnterCredentials,
    LoginState.AuthBiometrics from AuthBiometricsEvent.UseSSO::class to LoginState.EnterSiteKey,
    LoginState.AuthBiometrics from AuthBiometricsEvent.AuthSuccess::class to LoginState.DisplaySiteAgreement,
    // Enter Credentials state transitions
    LoginState.EnterCredentials from EnterCredentialsEvent.RegisterBiometrics::class to LoginState.EnableBiometrics,
    LoginState.EnterCredentials from EnterCredentialsEvent.AuthSuccess::class to LoginState.DisplaySiteAgreement,
    LoginState.EnterCredentials from EnterCredentialsEvent.SelectSite::class to LoginState.EnterSiteKey,
    LoginState.EnterCredentials from EnterCredentialsEvent.AuthError::class to LoginState.EnterCredentials,
    // Enable biometrics state transitions
    LoginState.EnableBiometrics from EnableBiometricsEvent.Accepted::class to LoginState.DisplaySiteAgreement,
    LoginState.EnableBiometrics from EnableBiometricsEvent.DeclinedCredentials::class to LoginState.DisplaySiteAgreement,
    LoginState.EnableBiometrics from EnableBiometricsEvent.DeclinedSSO::class to LoginState.DisplaySiteAgreement,
    // Display site agreement state transitions
    LoginState.DisplaySiteAgreement from DisplaySiteAgreementEvent.Accepted::class to LoginState.Authenticated,
    LoginState.DisplaySiteAgreement from DisplaySiteAgreementEvent.Rejected::class to LoginState.EnterSiteKey,
    // Authenticated state transitions
    LoginState.Authenticated from AuthenticatedEvent.Logout::class to LoginState.EnterSiteKey
) {
    // The binder is built on first use rather than in the constructor, so the factory receives a
    // fully constructed machine instead of a reference to one still being initialised; the default
    // lazy delegate also makes sure it is created only once even if several threads reach it.
    private val binder: LoginStateMachineBinder by lazy {
        binderFactory(this@LoginStateMachine)
    }

    // Only the event and the resulting state reach the binder, so its reaction depends on where
    // the workflow is now, not where it came from. For example, EnterCredentials on AuthError
    // re-enters EnterCredentials, and the binder sees that same state again together with the
    // error event.
    override fun onTransition(
        stateMachine: StateMachine<LoginState, LoginStateEvent>,
        previousState: LoginState,
        transition: LoginStateEvent,
        currentState: LoginState
    ) {
        // The first call here is what triggers creation of the binder through the lazy delegate.
        binder.onTransition(transition, currentState)
    }
}

/**
 * Importing the binder module here makes the binder factory binding available wherever this module
 * is imported.
 */
val loginStateMachineModule = DI.Module(name = "loginStateMachineModule") {
    import(loginStateMachineBinderModule)
    // Bound under the interface type because the implementing class is private; singleton means
    // every consumer drives and observes the same workflow instance.
    bind<StateMachine<LoginState, LoginStateEvent>>() with singleton {
        // instance() resolves the StateMachineConfiguration, and factory() resolves a function
        // that takes the state machine and returns a LoginStateMachineBinder, matching the
        // constructor's binderFactory parameter.
        LoginStateMachine(
            instance(),
            factory()
        )
    }
}
