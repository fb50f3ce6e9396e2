/*
 * Drives the login screen by turning view actions into events on several state machines and
 * turning their error transitions into one stream of LoginError values for the view. User actions
 * arrive through the subscriptions made in attachView. Each one is checked against the current
 * top-level login state and is then either forwarded to the matching machine or logged and
 * dropped. The credential and site-key machines report failures through their transitions, which
 * are mapped from server error descriptions. An exceeded-attempts error starts a countdown on a
 * shared counter that pushes the remaining seconds to that same stream. The Auth0 path chains
 * token exchange, sign-in, user info and a biometric check before choosing the next login event.
 */
package com.melrolio.android.melrolio.presentation.login.presenter

import androidx.biometric.BiometricManager
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.encryption.TaskCompletionSignal
import com.melrolio.android.melrolio.auth.AuthRepository
import com.melrolio.android.melrolio.auth.AuthRepository2 as EncryptedAuthRepository
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.user.UserRepository
import com.melrolio.android.melrolio.login.presenter.LoginPresenter
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.managers.login.DisplaySiteAgreementEvent
import com.melrolio.android.melrolio.managers.login.EnterSSOEvent
import com.melrolio.android.melrolio.managers.login.InitEvent
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.AuthBiometricsEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.AuthBiometricsState
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterCredentialsEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterCredentialsState
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyState
import com.melrolio.android.melrolio.models.authentication.auth0.AuthorizeResponse
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.ccmp.user.AuthUser
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.models.site.settings.SiteSettings
import com.melrolio.android.melrolio.ui.activities.login.LoginError
import com.melrolio.android.melrolio.ui.activities.login.LoginEvent
import com.melrolio.android.melrolio.ui.activities.login.LoginView
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import io.reactivex.rxkotlin.zipWith
import com.melrolio.android.melrolio.util.isBiometricAuthAvailable
import com.toxicbakery.logging.Arbor
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.PublishSubject
import lib.statemachine.core.StateMachine
import lib.statemachine.core.observeTransitions
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/**
 * Holds four state machines. The top-level loginStateMachine decides which user action is
 * accepted, while the other three receive sub-flow events and are watched for error transitions.
 */
internal class LoginPresenterImpl(
    private val authBiometricsMachine: StateMachine<AuthBiometricsState, AuthBiometricsEvent>,
    private val enterCredentialsStateMachine: StateMachine<EnterCredentialsState, EnterCredentialsEvent>,
    private val enterSiteKeyMachine: StateMachine<EnterSiteKeyState, EnterSiteKeyEvent>,
    private val loginStateMachine: StateMachine<LoginState, LoginStateEvent>,
    private val siteManager: SiteRepository,
    private val settingsManager: SettingsStore,
    private val timerManager: TaskCompletionSignal,
    private val loginManager: LoginManager,
    private val encryptedAuthManager: EncryptedAuthRepository,
    private val auth0RedirectUrl: String,
    private val biometricManager: BiometricManager,
    private val userManager: UserRepository,
    private val authUserManager: AuthRepository
) : BasePresenter<LoginView>(), LoginPresenter {

    /**
     * Seconds left in the current lockout. It is shared between mapLoginError, which resets it to
     * 60, and tickLockoutTimer, which reports it and then decrements it.
     */
    private var lockoutCountdown = 60

    /**
     * Holds the long-lived subscriptions made in attachView and validateAuth0Code.
     */
    private val disposables = CompositeDisposable()
    /**
     * Kept apart from disposables so that a lockout can be restarted or stopped with clear()
     * without cancelling the view subscriptions.
     */
    private val attemptTimerDisposable = CompositeDisposable()
    /**
     * Server descriptions are matched as exact strings, so any difference in wording, case or
     * punctuation sends the error to the generic branch.
     */
    private enum class LoginErrorMessage(val description: String) {
        INVALID_USERNAME_OR_PASSWORD("Invalid username or password."),
        FEATURE_MOBILE_DISABLED("The user account specified is not enabled for mobile."),
        EXCEEDED_LOGIN_ATTEMPTS("User unsuccessful login attempts exceeded."),
        ARCHIVED_USER("The user account specified is no longer active."),
        PASSWORD_EXPIRED("The password associated with this account has expired.")
    }

    /**
     * A PublishSubject does not replay, so errors emitted before the view subscribes through
     * observeLoginActions are lost.
     */
    private val loginEventSubject = PublishSubject.create<LoginError>()
    private val loginEvents = loginEventSubject

    /**
     * Compares errorDescription against each enum text. An unmatched description becomes
     * ErrorServerGeneric carrying the raw text.
     */
    private fun mapLoginError(e: ResponseException): LoginError {
        return when (e.authError.errorDescription) {
            LoginErrorMessage.INVALID_USERNAME_OR_PASSWORD.description -> LoginError.ErrorNetwork
            LoginErrorMessage.FEATURE_MOBILE_DISABLED.description -> LoginError.ErrorTimeout
            LoginErrorMessage.EXCEEDED_LOGIN_ATTEMPTS.description -> {
                // Clearing first disposes any running timer, so a repeated exceeded-attempts error
                // restarts the countdown instead of running two timers that both decrement the
                // counter.
                attemptTimerDisposable.clear()
                lockoutCountdown = 60
                attemptTimerDisposable.add(startLockoutTimer())
                // The returned value reports 60 at once. The first timer tick then reports 60
                // again, because the counter is decremented only after it is reported.
                LoginError.ErrorLoginAttemptsExceeded(60)
            }
            LoginErrorMessage.ARCHIVED_USER.description -> LoginError.ErrorSessionExpired
            LoginErrorMessage.PASSWORD_EXPIRED.description -> LoginError.ErrorSiteKeyMissing
            else -> LoginError.ErrorServerGeneric(e.authError.errorDescription)
        }
    }

    /**
     * Each completion signal from timerManager drives one tick, so the tick rate is whatever that
     * signal emits.
     */
    private fun startLockoutTimer() = timerManager.observeCompletion()
        .subscribe {
            tickLockoutTimer()
        }

    /**
     * Each tick reports the seconds left, then decrements. For example, ticks report 60, 59, ...,
     * 1. The tick that finds 0 stops the timer and emits ErrorNotFound instead. After that the
     * counter ends at 59 because of the trailing decrement, but the next lockout sets it back to
     * 60 before use.
     */
    private fun tickLockoutTimer() {
        if (lockoutCountdown == 0) {
            attemptTimerDisposable.clear()
            loginEventSubject.onNext(LoginError.ErrorNotFound)
            lockoutCountdown = 60
        } else {
            loginEventSubject.onNext(LoginError.ErrorLoginAttemptsExceeded(lockoutCountdown))
        }
        lockoutCountdown--
    }

    /**
     * Accepted only while the top-level state is AuthBiometrics. The success event goes to the
     * biometrics sub-machine, not to loginStateMachine.
     */
    private fun authenticationSucceeded() {
        when (val state = loginStateMachine.state) {
            is LoginState.AuthBiometrics -> {
                authBiometricsMachine.transition(AuthBiometricsEvent.AuthenticationSuccess)
            }
            else -> logIgnoredSubmit(state)
        }
    }

    private fun useSsoOrCredentials() {
        when (val state = loginStateMachine.state) {
            is LoginState.AuthBiometrics -> {
                // This AuthBiometricsEvent is the managers.login type sent to loginStateMachine,
                // which is distinct from the hierarchical type used on authBiometricsMachine.
                // isAuth0User picks SSO over the credentials form.
                val evt = if (settingsManager.isAuth0User) com.melrolio.android.melrolio.managers.login.AuthBiometricsEvent.UseSSO else com.melrolio.android.melrolio.managers.login.AuthBiometricsEvent.UseCredentials
                loginStateMachine.transition(evt)
            }
            else -> logIgnoredSubmit(state)
        }
    }

    /**
     * Logs the simple class name of the state that rejected the action. The action is otherwise
     * dropped, and no error reaches the view.
     */
    private fun logIgnoredSubmit(state: LoginState) {
        Arbor.i("Ignoring Submit while in %s state", state::class.java.simpleName)
    }

    private fun validateCredentials(event: LoginEvent.ValidateCredentials) {
        when (val state = loginStateMachine.state) {
            is LoginState.EnterCredentials -> {
                // No result comes back here. A ValidationError transition on this machine is
                // picked up by observeCredentialsTransitions and mapped for the view.
                enterCredentialsStateMachine.transition(
                    EnterCredentialsEvent.ValidateCredentials(
                        event.username,
                        event.password,
                        event.rememberPassword
                    )
                )
            }
            else -> logIgnoredSubmit(state)
        }
    }

    /**
     * Unlike credentials, the site key goes to loginStateMachine as a managers.login
     * EnterSiteKeyEvent. Its errors are read from enterSiteKeyMachine in
     * observeSiteKeyTransitions.
     */
    private fun validateSiteKey(event: LoginEvent.ValidateSiteKey) {
        when (val state = loginStateMachine.state) {
            is LoginState.EnterSiteKey -> loginStateMachine.transition(com.melrolio.android.melrolio.managers.login.EnterSiteKeyEvent.ValidateSiteKey(event.siteKey, event.rememberSiteKey))
            else -> logIgnoredSubmit(state)
        }
    }


    /**
     * Both agreement handlers act only in DisplaySiteAgreement. A tap that arrives after the state
     * has moved on is logged and ignored.
     */
    private fun rejectSiteAgreement() {
        when (val state = loginStateMachine.state) {
            is LoginState.DisplaySiteAgreement -> loginStateMachine.transition(
                DisplaySiteAgreementEvent.Rejected
            )
            else -> logIgnoredSubmit(state)
        }
    }

    private fun acceptSiteAgreement() {
        when (val state = loginStateMachine.state) {
            is LoginState.DisplaySiteAgreement -> loginStateMachine.transition(
                DisplaySiteAgreementEvent.Accepted
            )
            else -> logIgnoredSubmit(state)
        }
    }

    /**
     * zipWith subscribes to both calls and succeeds only if both succeed. If either one fails, the
     * whole Single fails.
     */
    private fun fetchLoginInfo(idToken: String): Single<Pair<LoginUserInfo, AuthUser>> =
        userManager.getLoginInfo().zipWith(authUserManager.loginWithIdToken(idToken))

    /**
     * true, meaning biometrics are available, leads to RegisterBiometrics. false goes straight to
     * AuthSuccess.
     */
    private fun authSuccess(v: Boolean) {
        loginStateMachine.transition(
            if (v) EnterSSOEvent.RegisterBiometrics else EnterSSOEvent.AuthSuccess
        )
    }

    private fun validateAuth0Code(auth0Code: String) {
        // The validating transition is made before the network call, so the state shows the
        // pending exchange while it runs.
        loginStateMachine.transition(EnterSSOEvent.ValidatingAuth0Code(auth0Code))
        // The id token from authorize is used twice: once to log in to encryptedAuthManager and
        // once to fetch login info. The fetched pair is discarded when the chain switches to
        // logout, so only its success matters. Any failure along the chain, including in logout or
        // the biometric check, ends in EnterSSOEvent.Error.
        disposables.add(
            loginManager.authorize(auth0Code, auth0RedirectUrl)
                .map(AuthorizeResponse::idToken)
                .flatMap { encryptedAuthManager.login(it).andThen(fetchLoginInfo(it)) }
                .flatMapCompletable { encryptedAuthManager.logout() }
                .andThen(observeBiometricAvailability())
                .subscribe(
                    { e -> authSuccess(e) },
                    { e ->
                        Arbor.e(e, "Failed to auth auth0 code")
                        loginStateMachine.transition(EnterSSOEvent.Error)
                    }
                )
        )
    }

    /**
     * Only ValidationError transitions produce output. Other transitions of the credentials
     * machine are ignored.
     */
    private fun observeCredentialsTransitions(): Disposable =
        observeTransitions(enterCredentialsStateMachine)
            .subscribe(
                { transition ->
                    val evt = transition.transition
                    if (evt is EnterCredentialsEvent.ValidationError) {
                        // A failure that is not a ResponseException carries no server description,
                        // so it maps to ErrorUnknown.
                        loginEventSubject.onNext(if (evt.throwable is ResponseException) mapLoginError(evt.throwable) else LoginError.ErrorUnknown)
                    }
                },
                TransitionErrorLogger
            )

    private fun observeBiometricAvailability(): Single<Boolean> =
        biometricManager.isBiometricAuthAvailable()

    /**
     * delay moves emissions onto RxJava's computation scheduler by default, and the state filter
     * runs after the delay. As a result, an action that arrives just before the state leaves
     * EnterCredentials is dropped.
     */
    private fun observeSiteKeyChanges(): Disposable =
        view.observeSecondaryActions()
            .delay(100, TimeUnit.MILLISECONDS)
            .filter { loginStateMachine.state == LoginState.EnterCredentials }
            .subscribe({
                loginStateMachine.transition(com.melrolio.android.melrolio.managers.login.EnterCredentialsEvent.SelectSite)
            }, SelectSiteErrorLogger)

    /**
     * InvalidSiteKey becomes ErrorUnauthorized, and SiteKeyError is mapped the same way as
     * credential errors. Other site-key transitions produce nothing.
     */
    private fun observeSiteKeyTransitions(): Disposable =
        observeTransitions(enterSiteKeyMachine)
            .map { it.transition }
            .subscribe(
                { evt ->
                    when (evt) {
                        is EnterSiteKeyEvent.InvalidSiteKey -> loginEventSubject.onNext(LoginError.ErrorUnauthorized)
                        is EnterSiteKeyEvent.SiteKeyError -> loginEventSubject.onNext(if (evt.throwable is ResponseException) mapLoginError(evt.throwable) else LoginError.ErrorUnknown)
                        else -> Unit
                    }
                },
                SiteKeyErrorLogger
            )

    /**
     * The when has no else branch and is used as an expression, so adding a new LoginEvent subtype
     * will not compile until it is handled here.
     */
    private fun handleLoginEvent(event: LoginEvent) = when (event) {
        is LoginEvent.ValidateSiteKey -> validateSiteKey(event)
        is LoginEvent.ValidateCredentials -> validateCredentials(event)
        is LoginEvent.AcceptSiteAgreement -> acceptSiteAgreement()
        is LoginEvent.RejectSiteAgreement -> rejectSiteAgreement()
        is LoginEvent.UseSsoOrCredentials -> useSsoOrCredentials()
        is LoginEvent.AuthenticationSucceeded -> authenticationSucceeded()
        is LoginEvent.ValidateAuth0Code -> validateAuth0Code(event.token)
    }

    /**
     * Before each view action is handled, ErrorNotFound is pushed to the error stream.
     */
    private fun observeLoginEvents(): Disposable =
        view.observeUserActions()
            .doOnNext { loginEventSubject.onNext(LoginError.ErrorNotFound) }
            .subscribe(
                ::handleLoginEvent,
                HandleTransitionErrorLogger
            )

    // Public API
    override fun getSiteSettings(): SiteSettings =
        siteManager.site
            .map(Site::settings)
            .blockingFirst()

    /**
     * Builds a dynamic proxy that implements LoginView, with every call routed to
     * NoopInvocationHandler.
     */
    override fun createView(): LoginView = Proxy.newProxyInstance(
        LoginView::class.java.classLoader,
        arrayOf(LoginView::class.java),
        NoopInvocationHandler
    ) as LoginView

    override fun getAuthDomain(): String = settingsManager.auth0Url

    override fun getClientId(): String = settingsManager.clientId

    override val siteKey: String get() = settingsManager.siteKey

    /**
     * Emits the current state first, then the state read after each transition. Every subscriber
     * that sees Init fires ValidateAppLockout, so two subscribers that both see Init trigger it
     * twice.
     */
    override fun observeLoginState(): Observable<LoginState> =
        Observable.just(loginStateMachine.state)
            .concatWith(observeTransitions(loginStateMachine).map { loginStateMachine.state })
            .doOnNext { state ->
                if (state == LoginState.Init) {
                    loginStateMachine.transition(InitEvent.ValidateAppLockout)
                }
            }

    override fun observeLoginActions(): Observable<LoginError> = loginEvents

    /**
     * Unlike observeLoginState, this stream has no initial value and emits the events themselves
     * rather than states.
     */
    override fun observeLoginStateEvents(): Observable<LoginStateEvent> =
        observeTransitions(loginStateMachine)
            .map { event -> event.transition }

    override fun attachView(view: LoginView) {
        // super.attachView runs first because the subscriptions below read view.
        super.attachView(view)
        disposables.addAll(
            observeCredentialsTransitions(),
            observeLoginEvents(),
            observeSiteKeyChanges(),
            observeSiteKeyTransitions()
        )
    }

    override fun getAudience(): String = settingsManager.username

    /**
     * Each named object is one handler instance reused for its subscription. SiteKeyErrorLogger
     * and TransitionErrorLogger log the same message, so the log alone does not tell these two
     * sources apart.
     */
    private object SelectSiteErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) = Arbor.e(e, "Failed to transition to SelectSite")
    }

    private object HandleTransitionErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) = Arbor.e(e, "Failed to handle transition.")
    }

    private object SiteKeyErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) = Arbor.e(e, "Failed to transition error state.")
    }

    private object TransitionErrorLogger : (Throwable) -> Unit {
        override fun invoke(e: Throwable) = Arbor.e(e, "Failed to transition error state.")
    }

}
