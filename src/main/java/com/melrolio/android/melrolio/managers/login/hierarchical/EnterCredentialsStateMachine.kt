/*
 * Runs the credential-entry step of login as a child state machine. Moving from Idle to Validating
 * starts either a username/password login or an auth0 code exchange, and each is followed by
 * loading login info and user data. Both paths pass through one shared transformer, which feeds
 * Success or ValidationError back into this machine. A Success event then refreshes the session
 * and decides which event to send to the parent login machine. All running work is held in one
 * CompositeDisposable that is cleared on each handled event.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import androidx.biometric.BiometricManager

import com.melrolio.android.melrolio.helpers.analytics.AnalyticsLogin
import com.melrolio.android.melrolio.helpers.analytics.LoginIdp
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.auth.AuthRepository
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.auth.AuthRepository2
import com.melrolio.android.melrolio.managers.login.EnterCredentialsEvent as LoginEnterCredentialsEvent
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.LogoutManager
import com.melrolio.android.melrolio.models.authentication.loginMethod
import com.melrolio.android.melrolio.util.isSupported
import io.reactivex.rxkotlin.zipWith
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine

import lib.statemachine.core.StateMachine
import lib.statemachine.core.from
import lib.statemachine.core.to

import io.reactivex.Completable
import io.reactivex.CompletableSource
import io.reactivex.CompletableTransformer
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/*
 Child state machine managing only the Enter Credentials 'authenticating' flow.
*/
internal class EnterCredentialsStateMachine(
    transitionMachineConfiguration: StateMachineConfiguration,
    private val analyticsLogin: AnalyticsLogin,
    private val authenticationManager: AuthenticationManager,
    private val authUserManager: AuthRepository,
    private val biometricManager: BiometricManager,
    private val encryptedAuthManager: AuthRepository2,
    private val loginMachine: StateMachine<LoginState, LoginStateEvent>,
    private val loginManager: LoginManager,
    @Suppress("unused") private val logoutManager: LogoutManager,
    private val siteManager: SiteRepository,
    private val userManager: UserRepository
) : TransitionRegisteredStateMachine<EnterCredentialsState, EnterCredentialsEvent>(
    transitionMachineConfiguration,
    EnterCredentialsState.Idle,
    *arrayOf(
        EnterCredentialsState.Idle from EnterCredentialsEvent.ValidateCredentials::class to EnterCredentialsState.Validating,
        EnterCredentialsState.Idle from EnterCredentialsEvent.ValidateAuth0::class to EnterCredentialsState.Validating,
        EnterCredentialsState.Validating from EnterCredentialsEvent.ValidationError::class to EnterCredentialsState.Idle,
        EnterCredentialsState.Validating from EnterCredentialsEvent.Success::class to EnterCredentialsState.Idle
    )
) {
    // Cleared on every event, so a new event cancels the work started by the previous one
    // (for example authorizing an auth0 token cancels the credentials validation)
    private val disposables = CompositeDisposable()

    /*
     * State machine event handler
     */
    override fun onTransition(stateMachine: StateMachine<EnterCredentialsState, EnterCredentialsEvent>, previousState: EnterCredentialsState, transition: EnterCredentialsEvent, currentState: EnterCredentialsState) {
        // Work is chosen by the event that caused the transition, not by the state reached.
        handleEvent(transition)
    }

    private fun handleEvent(event: EnterCredentialsEvent) {
        // Success is sent from inside the validation chain's doOnComplete, so clearing here
        // disposes that chain just as it finishes, before the success path starts.
        disposables.clear()

        // ValidationError falls into the else branch, so a failure only returns this machine to
        // Idle; the parent machine is told separately by the transformer.
        when (event) {
            is EnterCredentialsEvent.ValidateCredentials -> {
                disposables.add(validateCredentials(event.username, event.password, event.saveUsername))
            }
            is EnterCredentialsEvent.ValidateAuth0 -> {
                disposables.add(authorizeAuth0(event.authCode, event.redirectUrl))
            }
            is EnterCredentialsEvent.Success -> {
                disposables.add(determineAuthSuccessPath())
            }
            else -> { // other events need no handling here
            }
        }
    }

    /*
     * Business logic
     */
    private fun validateCredentials(username: String, password: String, saveUsername: Boolean): Disposable {
        // Only the first site emission is used, for its key. An empty site stream turns into an
        // error and goes through the transformer's error path like a failed login.
        return siteManager.site
            .firstOrError()
            .flatMap { site -> loginManager.login(username, password, site.key, saveUsername) }
            .flatMapCompletable { updateSiteAndUserDefault() }
            .compose(AuthCompletionTransformer())
            .subscribe()
    }

    /**
     * authCode and redirectUrl are passed on as they are, nulls included. The response's idToken
     * is what the next step hands to loginWithIdToken.
     */
    private fun authorizeAuth0(authCode: String?, redirectUrl: String?): Disposable {
        return loginManager.authorize(authCode, redirectUrl)
            .map { response -> response.idToken }
            .flatMapCompletable { accessToken -> getUpdateSiteAndUserAuth0(accessToken) }
            .compose(AuthCompletionTransformer())
            .subscribe()
    }

    private fun determineAuthSuccessPath(): Disposable {
        // The session refresh must complete before the site is read. The site's
        // deviceRegistrationEnabled flag is then paired with biometric support. For example,
        // enabled and supported sends RegisterBiometrics, while enabled and unsupported sends
        // AuthSuccess. When the flag is off, AuthSuccess is sent whatever the device supports.
        return encryptedAuthManager.refreshSession()
            .andThen(siteManager.site)
            .firstOrError()
            .map { site -> site.settings.mobileSettings.deviceRegistrationEnabled }
            .zipWith(Single.fromCallable { biometricManager.isSupported })
            .subscribe(
                { (deviceRegistrationEnabled, shouldRegister) ->
                    loginMachine.transition(
                        if (deviceRegistrationEnabled) {
                            // Registration is enabled for the site, offer biometrics when the device supports them
                            if (shouldRegister) LoginEnterCredentialsEvent.RegisterBiometrics else LoginEnterCredentialsEvent.AuthSuccess
                        } else {
                            LoginEnterCredentialsEvent.AuthSuccess
                        }
                    )
                },
                { error ->
                    com.toxicbakery.logging.Arbor.e(error, "Error registering device")
                    // Any error in the refresh, the site read or the biometric check still reports
                    // AuthSuccess to the parent, so login completes without the registration
                    // offer.
                    loginMachine.transition(LoginEnterCredentialsEvent.AuthSuccess)
                }
            )
    }

    /**
     * Login info is loaded and analytics logged before the id-token login. ignoreElement keeps
     * only completion or error, and either one reaches AuthCompletionTransformer.
     */
    private fun getUpdateSiteAndUserAuth0(accessToken: String): Completable {
        return updateSiteAndUser
            .andThen(authUserManager.loginWithIdToken(accessToken))
            .ignoreElement()
    }

    /**
     * In the password path, user info is requested only after login info succeeds. An error in
     * either step fails the whole Completable.
     */
    private fun updateSiteAndUserDefault(): Completable {
        return updateSiteAndUser
            .andThen(authUserManager.getUserInfo())
            .ignoreElement()
    }

    /**
     * It is an inner class so it can call this machine's transition and reach loginMachine.
     */
    private inner class AuthCompletionTransformer : CompletableTransformer {

        override fun apply(upstream: Completable): CompletableSource {
            return upstream
                .doOnComplete {
                    com.toxicbakery.logging.Arbor.d("User validated")

                    // Success moves Validating to Idle, and handling that event starts
                    // determineAuthSuccessPath.
                    transition(EnterCredentialsEvent.Success)
                }.doOnError { error ->
                    com.toxicbakery.logging.Arbor.e(error, "User validation failed")

                    // This machine goes back to Idle first, then the parent is sent AuthError.
                    // onErrorComplete stops the error from reaching subscribe(), which has no
                    // error handler.
                    transition(EnterCredentialsEvent.ValidationError(error))
                    loginMachine.transition(LoginEnterCredentialsEvent.AuthError)
                }.onErrorComplete()
        }
    }

    /**
     * The getter builds a new chain on each access, so every path runs its own getLoginInfo call.
     * Analytics records LoginIdp.IdServ for both the password path and the auth0 path.
     */
    private val updateSiteAndUser: Completable
        get() = userManager.getLoginInfo()
            .doOnSuccess { analyticsLogin.onLoginCompleted(LoginIdp.IdServ, authenticationManager.mode.loginMethod) }
            .ignoreElement()
}
