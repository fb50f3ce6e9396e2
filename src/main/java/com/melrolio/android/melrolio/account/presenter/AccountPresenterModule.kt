/*
 * Builds the account screen's presenter and binds it in Kodein as a provider, so each lookup
 * creates a new instance. When a view attaches, the presenter sends it an initial view model built
 * from the auth user, the current site, the build config and the fingerprint setting. It then
 * listens for the login state machine's Logout transitions. A dispatched user action does one of
 * three things: it stores the biometrics choice, sends a feedback email action with a freshly
 * built view model, or runs a hard logout followed by the Logout transition, which the
 * subscription answers by posting Idle. Subscriptions share one CompositeDisposable, which
 * refreshView empties.
 */
package com.melrolio.android.melrolio.account.presenter

import com.melrolio.android.melrolio.encryption.DeviceSecurityChecker
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.auth.AuthRepository
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.managers.login.AuthenticatedEvent
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.managers.login.LogoutManager
import com.melrolio.android.melrolio.managers.login.LogoutType
import com.melrolio.android.melrolio.models.ccmp.LoginUserInfo
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.store2.MutableValueStore
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.security.AccountStateView
import com.melrolio.android.melrolio.ui.security.AccountView
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.instance
import org.kodein.di.provider
import java.lang.reflect.Proxy

private class AccountPresenterImpl(
    override val viewStateEventBus: BehaviorEventBus<AccountStateView.ViewState>,
    private val authUserManager: AuthRepository,
    private val buildConfigStore: BuildConfigStore,
    private val keyguardManagerCompat: DeviceSecurityChecker,
    private val siteManager: SiteRepository,
    private val loginMachine: lib.statemachine.core.StateMachine<LoginState, LoginStateEvent>,
    private val logoutManager: LogoutManager,
    private val settingsManager: SettingsStore,
    backEventBus: EventBus<Unit>,
    private val userInfoStore: MutableValueStore<LoginUserInfo>
) : AccountPresenter, BasePresenter<AccountView>() {

    /**
     * Holds the logout-transition subscription added in attachView; clear() disposes it but leaves
     * the container open for the next add.
     */
    private val disposables = io.reactivex.disposables.CompositeDisposable()
    /**
     * Each read makes its own blocking call that waits for the site stream to emit, so
     * createAccountState waits on it twice.
     */
    private val site: Site
        get() = siteManager.site.blockingFirst()

    /**
     * Uses the id of the stored user as the screen title, read fresh on each access.
     */
    override val title: String
        get() = userInfoStore.value.user.id

    // Shows the login screen once the state machine leaves on a logout event.
    private fun subscribeLogoutExit(): io.reactivex.disposables.Disposable =
        lib.statemachine.core.observeTransitions(loginMachine).filter { event -> event.transition == AuthenticatedEvent.Logout }.subscribe {
            view.performViewActionSubject.onNext(AccountView.ViewAction.Idle)
        }

    override fun dispatch(userAction: AccountPresenter.AccountEvent) {
        when (userAction) {
            is AccountPresenter.AccountEvent.AccountToggledBiometricsEvent -> updateSettings(userAction.isEnabled)
            AccountPresenter.AccountEvent.AccountEmptyEvent -> view.performViewActionSubject.onNext(
                AccountView.ViewAction.DisplaySendFeedbackEmail(createAccountState())
            )
            // Any other account event goes straight to a hard logout.
            AccountPresenter.AccountEvent.AccountOtherEvent -> logout()
        }
    }

    /**
     * The last flag is true only when the view supports biometrics, the device is secure and the
     * site allows device registration; for example, a secure device whose site has registration
     * disabled gets false, and if the view lacks support the other two checks are skipped.
     */
    private fun createAccountState() = AccountView.ViewModel(
        authUserManager.observeAuthUser().blockingFirst(),
        site,
        buildConfigStore.buildConfig,
        settingsManager.isFingerprintEnabled,
        view.biometricsSupported && keyguardManagerCompat.isDeviceSecure() && site.settings.mobileSettings.deviceRegistrationEnabled
    )

    private fun logout() {
        // The logout call runs and returns before the transition, so the Idle action from
        // subscribeLogoutExit comes after it.
        logoutManager.logout(LogoutType.HARD)
        loginMachine.transition(AuthenticatedEvent.Logout)
    }

    private fun updateSettings(isChecked: Boolean) {
        settingsManager.isFingerprintEnabled = isChecked
        // Marked as asked whether the user turned fingerprint on or off.
        settingsManager.setFingerprintAlreadyAsked(true)
    }

    override fun refreshView() {
        super.refreshView()
        // Drops the logout subscription after the base refresh; it returns only on the next
        // attachView.
        disposables.clear()
    }

    override fun attachView(view: AccountView) {
        super.attachView(view)
        // The initial data goes out before the subscription starts, and each attach adds one more
        // subscription until refreshView clears them.
        view.performViewActionSubject.onNext(AccountView.ViewAction.InitViewData(createAccountState()))
        disposables.add(subscribeLogoutExit())
    }

    // Placeholder view that ignores every call while no real view is attached.
    override fun createView(): AccountView = Proxy.newProxyInstance(
        AccountView::class.java.classLoader,
        arrayOf(AccountView::class.java),
        NoopInvocationHandler
    ) as AccountView
}

/**
 * Arguments are resolved by type in constructor order, except the back bus, which must be bound
 * under the tag "account_back_event_bus".
 */
val accountPresenterModule = DI.Module("accountPresenterModule") {
    bind<AccountPresenter>() with provider {
        AccountPresenterImpl(
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance(),
            instance("account_back_event_bus"),
            instance()
        )
    }
}
