/*
 * Hosts the login screen and turns its input into events for the presenter. The callbacks object
 * is the binder for LoginScreen. Its taps and submits become LoginEvent values pushed on
 * userActions, secondaryActions and forgotPasswordRequests, which the presenter reads through the
 * observe methods. State flows back through observeLoginState: onResume subscribes changeState on
 * the main thread and onPause disposes it, so navigation and the biometric prompt happen only
 * while the activity is resumed. viewCache survives recreation through the saved state, and
 * deepLinkIntent holds the latest intent that carried a deep link.
 */
package com.melrolio.android.melrolio.ui.activities.login

import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.biometric.BiometricPrompt
import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.managers.login.LoginState
import com.melrolio.android.melrolio.managers.login.LoginStateEvent
import com.melrolio.android.melrolio.models.site.settings.SiteSettings
import com.melrolio.android.melrolio.routing.RoutedUrl
import com.melrolio.android.melrolio.store2.BuildConfigStore
import com.melrolio.android.melrolio.ui.activities.BrowseActivity
import com.melrolio.android.melrolio.ui.activities.LockoutActivity
import com.melrolio.android.melrolio.ui.mvp.BaseMvpActivity
import com.melrolio.android.melrolio.login.presenter.LoginPresenter
import com.melrolio.android.melrolio.ui.presenter.auth.getLoginPresenterModule
import com.melrolio.android.melrolio.util.getLockedSiteKey
import com.melrolio.android.melrolio.util.toDeepLink
import com.melrolio.android.melrolio.util.toMelroLioUrl
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import java.util.concurrent.Executor
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import org.kodein.di.DI
import org.kodein.di.instance

class LoginActivity : BaseMvpActivity<LoginView, LoginPresenter>(), LoginView, LoginListener {

    private val buildConfigStore: BuildConfigStore by instance()

    private val dmsUrl: String by instance("POWER_DMS_URL")

    /**
     * Used as the client id whenever the presenter's auth domain is empty.
     */
    private val baseSSOUrl: String by instance("POWER_DMS_API_URL")

    override val presenter: LoginPresenter by instance()

    /**
     * PublishSubject does not replay, so an event sent while nothing is subscribed is dropped.
     */
    private val userActions: Subject<LoginEvent> = PublishSubject.create()

    private val secondaryActions: Subject<Unit> = PublishSubject.create()

    private val forgotPasswordRequests: Subject<Unit> = PublishSubject.create()

    /**
     * Answers LoginScreen's queries from the presenter and the view cache, and forwards its
     * actions to the subjects instead of acting on them directly.
     */
    private val callbacks = object : LoginViewModel {

        private fun getLoginState(): LoginState {
            // blockingFirst blocks the calling thread until the presenter's state stream emits, so
            // it needs that stream to give a value on subscription.
            return presenter.observeLoginState().blockingFirst()
        }

        private fun getSiteSettings(): SiteSettings {
            return presenter.getSiteSettings()
        }

        override fun getClientId(): String {
            // For example, an auth domain of "" yields baseSSOUrl, while "abc" yields "abc".
            return presenter.getAuthDomain().let {
                it.takeIf { clientId -> clientId.isNotEmpty() } ?: baseSSOUrl
            }
        }

        override fun observeLoginState(): Observable<LoginState> {
            return presenter.observeLoginState()
        }

        override fun observeLoginActions(): Observable<LoginError> {
            return presenter.observeLoginActions()
        }

        override fun observeLoginStateEvents(): Observable<LoginStateEvent> {
            return presenter.observeLoginStateEvents()
        }

        override fun getFormData(): LoginFormData {
            // Local snapshot of the activity's cache, so every field below reads the same
            // instance.
            val viewCache = viewCache

            // Cached agreement text wins; otherwise the site settings' agreement is used, or ""
            // when that is null.
            val siteAgreement: String = viewCache
                .siteAgreement
                .takeIf { it.isNotEmpty() } ?: getSiteSettings().agreementSettings.siteAgreement.orEmpty()

            // Priority is locked key, then cached key, then presenter.siteKey; for example, a
            // locked "" and a cached "abc" give "abc".
            val siteKey: String = getLockedSiteKey()
                .takeIf { it.isNotEmpty() }
                ?: viewCache
                    .siteKey
                    .takeIf { it.isNotEmpty() }
                ?: presenter.siteKey

            val audience: String = viewCache
                .username
                .takeIf { it.isNotEmpty() } ?: presenter.getAudience()

            // Always overwritten from the persistent-login setting, whatever the cache held.
            val allowBiometrics: Boolean = getSiteSettings().mobileSettings.persistentLoginEnabled

            // Fields not set here, such as password and saveUsername, keep their cached values.
            return viewCache.copy(
                siteAgreement = siteAgreement,
                siteKey = siteKey,
                username = audience,
                biometricSignIn = allowBiometrics)
        }

        override fun onForgotPassword() {
            // Opens the page directly, unlike onForgotPasswordTapped, which only emits a request
            // for the presenter to handle.
            openForgotPasswordPage()
        }

        override fun onForgotPasswordTapped() {
            forgotPasswordRequests.onNext(Unit)
        }

        override fun onSiteAgreementRejected() {
            val state = getLoginState()
            // A rejection is forwarded only while the agreement is shown; in any other state it is
            // logged and dropped.
            if (state == LoginState.DisplaySiteAgreement) {
                userActions.onNext(LoginEvent.RejectSiteAgreement)
            } else {
                com.toxicbakery.logging.Arbor.d("Ignoring site agreement rejection for state %s", getLoginState().javaClass.simpleName)
            }
        }

        override fun onSubmit() {
            // Reads the live form from LoginScreen, not viewCache; loginView must already be set
            // in onCreate.
            val viewData = loginView.formData

            when (getLoginState()) {
                // The flag tells the presenter whether the pending deep link is a forms-auth login
                // URL.
                LoginState.EnterSiteKey -> userActions.onNext(LoginEvent.ValidateSiteKey(viewData.siteKey, hasDeepLink()))
                LoginState.EnterCredentials -> userActions.onNext(LoginEvent.ValidateCredentials(viewData.username, viewData.password, viewData.saveUsername))
                LoginState.DisplaySiteAgreement -> userActions.onNext(LoginEvent.AcceptSiteAgreement)
                else -> com.toxicbakery.logging.Arbor.d("Ignoring Submit for state %s", getLoginState().javaClass.simpleName)
            }
        }

        override fun onSecondaryAction() {
            secondaryActions.onNext(Unit)
        }
    }

    private lateinit var loginView: LoginScreen
    private var viewCache: LoginFormData = LoginFormData()
    private var deepLinkIntent: Intent = Intent()
    /**
     * Both start out already disposed, so an onPause before any binding disposes nothing new.
     */
    private var loginStateBinding: Disposable = Disposables.disposed()
    private var extraSubscription: Disposable = Disposables.disposed()

    override fun observeForgotPasswordRequests(): Observable<Unit> {
        return forgotPasswordRequests
    }

    override fun observeSecondaryActions(): Observable<Unit> {
        return secondaryActions
    }

    override fun provideOverridingModule(): DI.Module {
        return getLoginPresenterModule()
    }

    override fun observeUserActions(): Observable<LoginEvent> {
        return userActions
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // Restored before LoginScreen is built, so getFormData sees the saved input from its first
        // call.
        savedInstanceState?.getParcelable<LoginFormData>("EXTRA_VIEW_CACHE")?.let {
            viewCache = it
        }
        loginView = LoginScreen(
            parent = this,
            binder = callbacks,
            buildConfig = buildConfigStore.buildConfig,
            siteKeyLocked = getLockedSiteKey().isNotBlank()
        )

        setSupportActionBar(findViewById(R.id.login_toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // The launch intent is the first source checked for a deep link.
        deepLinkIntent = intent

        if (getIntent().getBooleanExtra("EXTRA_WAS_FORCED_LOGOUT", false)) {
            createForcedLogoutDialog().show()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        loginView.dispose()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // An intent carrying a deep link replaces the stored one. Otherwise, a "code" query
        // parameter on its data is sent on for Auth0 validation.
        if (intent.hasExtra("EXTRA_DEEP_LINK")) {
            deepLinkIntent = intent
        } else if (intent.data?.getQueryParameter("code") != null) {
            userActions.onNext(LoginEvent.ValidateAuth0Code(intent.data?.getQueryParameter("code")!!))
        }
    }

    override fun onPause() {
        super.onPause()
        loginStateBinding.dispose()
        extraSubscription.dispose()
    }

    override fun onResume() {
        super.onResume()
        // Re-bind to apply the current state transformations to this activity.
        loginStateBinding = bindLoginState()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.apply {
            // Saves the screen's current form rather than viewCache, so text typed since the last
            // restore survives.
            putParcelable("EXTRA_VIEW_CACHE", loginView.formData)
        }
    }

    /**
     * Both dismiss and cancel remove the extra from the activity's intent once the dialog closes.
     */
    private fun createForcedLogoutDialog(): AlertDialog {
        return AlertDialog.Builder(this@LoginActivity)
            .setTitle(R.string.login_forced_logout_alert_title)
            .setMessage(R.string.login_forced_logout_alert_message)
            .setPositiveButton(R.string.global_okay) { dialogInterface, _ -> dialogInterface.dismiss() }
            .setOnDismissListener { intent.removeExtra("EXTRA_WAS_FORCED_LOGOUT") }
            .setOnCancelListener { intent.removeExtra("EXTRA_WAS_FORCED_LOGOUT") }
            .create()
    }

    /**
     * Gives true only when the extra parses as an HttpUrl and maps to a forms-auth
     * RoutedUrl.LoginUrl; a missing or unparseable step gives false.
     */
    private fun hasDeepLink(): Boolean {
        return deepLinkIntent
            .getStringExtra("EXTRA_DEEP_LINK")
            ?.toHttpUrlOrNull()
            ?.toMelroLioUrl()
            ?.let { it is RoutedUrl.LoginUrl && it.isFormsAuth }
            ?: false
    }

    private fun showBiometricPrompt() {
        val message = when {
            // With no audience, a generic message is shown; otherwise the message names the
            // audience and the site key.
            presenter.getAudience().isEmpty() -> getString(R.string.biometric_login_txt_login_using_biometric)
            else -> getString(
                R.string.biometric_login_txt_login_as_user_to_site_using_biometric,
                presenter.getAudience(),
                presenter.siteKey
            )
        }

        // Requires explicit confirmation and disallows the device credential, so the negative
        // button is the only way back to password login.
        BiometricPrompt.PromptInfo.Builder()
            .setTitle(getString(R.string.biometric_login_txt_login_using_biometric_title))
            .setDescription(message)
            .setConfirmationRequired(true)
            .setDeviceCredentialAllowed(false)
            .setNegativeButtonText(getString(R.string.login_btn_use_password))
            .build()
            .let { promptInfo ->
                BiometricPrompt(this, getAuthExecutor(), object : BiometricPrompt.AuthenticationCallback() {
                    // Any error, including a tap on the negative button, sends the flow to SSO or
                    // credentials; failed attempts that are not errors emit nothing.
                    override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                        userActions.onNext(LoginEvent.UseSsoOrCredentials)
                    }

                    override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                        userActions.onNext(LoginEvent.AuthenticationSucceeded)
                    }
                }).authenticate(promptInfo)
            }
    }

    private fun getAuthExecutor(): Executor {
        // On API 29 and later, callbacks run on the main thread; on older versions, they run on a
        // pool thread, and the subjects emit from there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            mainExecutor
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR
        }
    }

    private fun navigateToBrowse() {
        // Only ContentHub and Document deep links are passed on; other kinds are dropped.
        val deepLink = deepLinkIntent.toDeepLink()

        Intent(this, BrowseActivity::class.java)
            .apply {
                if (deepLink is RoutedUrl.ContentHubUrl || deepLink is RoutedUrl.DocumentUrl) {
                    putExtra("EXTRA_DEEP_LINK", deepLink.httpUrl.toString())
                }
            }
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .also(::startActivity)

        finish()
    }

    private fun navigateToLockout() {
        // Uses the same task-clearing flags as Browse but does not call finish itself.
        Intent(this, LockoutActivity::class.java)
            .setAction(Intent.ACTION_VIEW)
            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            .also(::startActivity)
    }

    private fun openForgotPasswordPage() {
        // Fills the resource template with dmsUrl and the presenter's site key, then opens the
        // result with ACTION_VIEW.
        val formattedUrl: String = resources
            .getString(
                R.string.login_forgot_password_url,
                dmsUrl,
                presenter.siteKey
            )

        Intent(Intent.ACTION_VIEW)
            .apply { data = Uri.parse(formattedUrl) }
            .also(::startActivity)
    }

    private fun bindLoginState(): Disposable {
        return presenter
            .observeLoginState()
            .observeOn(mainThread())
            .subscribe(::changeState)
    }

    private fun changeState(loginState: LoginState) {
        // States that wait for input or work in progress need no action here. AuthBiometrics shows
        // the prompt each time it is received, including after a resume if the stream re-emits it.
        when (loginState) {
            LoginState.Init,
            LoginState.ValidatingLockout,
            LoginState.ValidatingRefreshToken,

            LoginState.ValidatingSiteKey,
            LoginState.ValidatingAuth0,
            LoginState.EnterSiteKey,
            LoginState.EnterCredentials,
            LoginState.EnableBiometrics,
            LoginState.DisplaySiteAgreement -> Unit

            LoginState.Authenticated -> navigateToBrowse()
            LoginState.ApplicationLocked -> navigateToLockout()
            LoginState.AuthBiometrics -> showBiometricPrompt()
        }
    }
}
