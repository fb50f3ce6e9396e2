/*
 * Drives the site-key entry step of login as a two-state machine: a Validate event moves it from
 * Idle to Validating and starts an asynchronous site check, and each result event returns it to
 * Idle. Every transition goes through handleEvent, which clears pending work and then either
 * starts validation or forwards the outcome to the parent login state machine. The validation
 * pipeline picks a result from the site status and the lock, fingerprint and force-forms settings,
 * and feeds it back through transition.
 */
package com.melrolio.android.melrolio.managers.login.hierarchical

import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.encryption.SiteRepository.SiteKeyStatus
import com.melrolio.android.melrolio.auth.AuthenticationManager
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.managers.login.LoginManager
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.ValidatingSiteKeyEvent
import com.melrolio.android.melrolio.managers.login.ValidatingSiteKeyEvent.PersistentRefresh
import com.melrolio.android.melrolio.managers.login.ValidatingSiteKeyEvent.UseCredentials
import com.melrolio.android.melrolio.managers.login.ValidatingSiteKeyEvent.UseSSO
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent.InvalidSiteKey
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent.SiteKeyError
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent.SuccessBiometrics
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent.SuccessCredentials
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent.SuccessPersistent
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent.SuccessSSO
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyEvent.Validate
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyState.Idle
import com.melrolio.android.melrolio.managers.login.hierarchical.EnterSiteKeyState.Validating
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.utils.statemachine.StateMachineConfiguration
import com.melrolio.android.melrolio.utils.statemachine.TransitionRegisteredStateMachine

import com.toxicbakery.logging.Arbor

import lib.statemachine.core.StateMachine
import lib.statemachine.core.from
import lib.statemachine.core.to

import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.multiton

/**
 * Only Validate leaves Idle, and all six result events lead from Validating back to Idle.
 */
private fun enterSiteKeyTransitions() = arrayOf(
  Idle from Validate::class to Validating,
  Validating from SiteKeyError::class to Idle,
  Validating from InvalidSiteKey::class to Idle,
  Validating from SuccessSSO::class to Idle,
  Validating from SuccessCredentials::class to Idle,
  Validating from SuccessBiometrics::class to Idle,
  Validating from SuccessPersistent::class to Idle
)

internal class EnterSiteKeyStateMachine constructor(
  transitionMachineConfiguration: StateMachineConfiguration,
  private val authenticationManager: AuthenticationManager,
  private val loginManager: LoginManager,
  private val loginStateMachine: StateMachine<LoginState, LoginStateEvent>,
  private val settingsManager: SettingsStore,
  private val siteManager: SiteRepository
) : TransitionRegisteredStateMachine<EnterSiteKeyState, EnterSiteKeyEvent>(
  transitionMachineConfiguration,
  Idle,
  *enterSiteKeyTransitions()
) {
  // Holds the subscription of the validation in progress.
  private val disposables = CompositeDisposable()

  // Invalid gives SuccessCredentials, Valid gives SuccessSSO, Unknown gives InvalidSiteKey, and a
  // validation error carries its throwable into SiteKeyError.
  private fun SiteKeyStatus.asEnterSiteKeyEvent(): EnterSiteKeyEvent = when (this) {
    SiteKeyStatus.Invalid -> SuccessCredentials
    SiteKeyStatus.Valid -> SuccessSSO
    SiteKeyStatus.Unknown -> InvalidSiteKey
    is SiteKeyStatus.ValidationError -> SiteKeyError(this.t)
  }

  // checkLogin uses this to decide whether a stored persistent session may be kept.
  private fun Site.isPersistentLoginEnabled(): Boolean =
      settings.mobileSettings.persistentLoginEnabled

  // When true, validate defers to checkLogin ahead of the fingerprint and force-forms checks.
  private fun isLockEnabled(): Boolean = authenticationManager.isLockEnabled

  // Because clearing comes first, a new Validate disposes any earlier validation still running,
  // and each result event also disposes the subscription that emitted it.
  private fun handleEvent(event: EnterSiteKeyEvent) {
    // Drop any validation still in flight
    disposables.clear()
    // Validate starts work inside this machine, and each other event becomes the matching
    // ValidatingSiteKeyEvent of the login state machine.
    when (event) {
      is Validate -> validate(event.siteKey, event.isForceForms)
      is SuccessSSO -> loginStateMachine.transition(UseSSO)
      is SuccessCredentials -> loginStateMachine.transition(UseCredentials)
      is SuccessBiometrics -> loginStateMachine.transition(ValidatingSiteKeyEvent.UseBiometrics)
      is SuccessPersistent -> loginStateMachine.transition(PersistentRefresh)
      is InvalidSiteKey -> handleInvalidSiteKey()
      is SiteKeyError -> loginStateMachine.transition(ValidatingSiteKeyEvent.SiteKeyError(event.throwable))
    }
  }

  // Used when the lock is enabled. If the site disallows persistent login but the user is marked
  // persistent, the flag is reset, authentication is cleared and the status mapping is used.
  // Otherwise a user who is both persistent and flagged by isAuth0User gets SuccessPersistent, and
  // anyone else gets SuccessBiometrics. If fetching the site fails, the status mapping is used.
  private fun SiteKeyStatus.checkLogin(): Single<EnterSiteKeyEvent> {
    return loginManager.getSite()
        .map<EnterSiteKeyEvent> {
          when {
            // The site no longer allows persistent login, so the stored persistent session is dropped
            !it.isPersistentLoginEnabled() && settingsManager.isUserPersistent -> {
              settingsManager.isUserPersistent = false
              authenticationManager.clear()
              this.asEnterSiteKeyEvent()
            }
            else -> {
              if (settingsManager.isUserPersistent && settingsManager.isAuth0User)
                SuccessPersistent else SuccessBiometrics
            }
          }
        }
        .onErrorReturn { this.asEnterSiteKeyEvent() }
  }

  // The login machine is notified before authentication and settings are cleared.
  private fun handleInvalidSiteKey() {
    loginStateMachine.transition(ValidatingSiteKeyEvent.Invalid)
    authenticationManager.clear()
    settingsManager.clear()
  }

  // Any error from validateSite or checkLogin becomes SiteKeyError. The chosen event is fed back
  // through transition, which returns the machine to Idle and runs handleEvent.
  private fun validate(siteKey: String, forceForms: Boolean) {
    disposables.add(siteManager.validateSite(siteKey)
        .flatMap {
          // The first matching check wins. For example, a Valid status with lock off, fingerprint
          // off and forceForms true yields SuccessCredentials. The same status with forceForms
          // false yields SuccessSSO.
          when {
            it == SiteKeyStatus.Unknown -> Single.just(InvalidSiteKey)
            isLockEnabled() -> it.checkLogin()
            settingsManager.isFingerprintEnabled -> Single.just(SuccessBiometrics)
            forceForms -> Single.just(SuccessCredentials)
            else -> Single.just(it.asEnterSiteKeyEvent())
          }
        }.onErrorReturn({ SiteKeyError(it) })
        .doOnSuccess(::transition)
        .doOnError { Arbor.e(it, "Site key error.") }
        .ignoreElement()
        .subscribe()
    )
  }

  // Routes each transition reported by the base class into handleEvent, so state changes and side
  // effects stay in step.
  override fun onTransition(
    stateMachine: StateMachine<EnterSiteKeyState, EnterSiteKeyEvent>,
    previousState: EnterSiteKeyState,
    transition: EnterSiteKeyEvent,
    currentState: EnterSiteKeyState
  ) {
    handleEvent(transition)
  }
}

/**
 * The multiton is keyed by the login state machine argument, so each distinct parent machine gets
 * its own instance, and the other dependencies come from the container.
 */
internal val enterSiteKeyStateMachineModule = DI.Module("enterSiteKeyStateMachineModule") {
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
