package com.melrolio.android.melrolio.login.presenter

import androidx.biometric.BiometricManager
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.encryption.TagsProvider
import com.melrolio.android.melrolio.auth.AuthRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSigning
import com.melrolio.android.melrolio.helpers.analytics.SigningMethod
import com.melrolio.android.melrolio.managers.error.ResponseException
import com.melrolio.android.melrolio.models.Result
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.credentials.SigningView as SignAgreementView
import com.melrolio.android.melrolio.ui.credentials.SignMethod
import com.melrolio.android.melrolio.util.errorCode
import com.melrolio.android.melrolio.util.isSupported
import com.toxicbakery.logging.Arbor
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.zipWith
import java.lang.reflect.Proxy

/** Handles logic related to signing the agreement */
internal class SignAgreementPresenter(
    private val analytics: AnalyticsSigning,
    private val documentManager: DocumentRepository,
    private val documentEventBus: EventBus<DocumentEvent>,
    private val requirementEventBus: EventBus<DocumentRequirementEvent>,
    private val settingsManager: SettingsStore,
    private val siteManager: SiteRepository,
    private val taskManager: TagsProvider,
    private val authUserManager: AuthRepository,
    private val biometricManager: BiometricManager
) : BasePresenter<SignAgreementView>(), LoginViewPresenter {
    //region Variables

    /** Disposables */
    private val disposables = CompositeDisposable()

    //endregion

    //region Authorization

    private fun isAuthorizationEnabled(): Boolean {
        return this.settingsManager.isAuth0User
    }

    //endregion

    //region Methods

    /** Signs the document with the given credentials */
    override fun onStateChanged(credentials: SignAgreementView.Credentials, usePassword: Boolean) {
        // Reset our sign method
        this.view.dispatch(SignAgreementView.CredentialsAction.ChangeCredentialsAuth(SignMethod.None))

        // Sign based on settings
        if (usePassword) {
            this.signWithPassword(credentials)
        } else if (this.isAuthorizationEnabled()) {
            this.signWithAuthorization()
        } else if (this.canSignWithBiometric()) {
            this.signWithBiometric(credentials)
        } else {
            this.signWithPassword(credentials)
        }
    }

    //endregion

    private fun handleSignResult(result: Result, method: SigningMethod) {
        // Only a Success result goes on to fetch due tasks. That subscription is added to
        // disposables, so clearing them in refreshView cancels it.
        when (result) {
            is Result.Success<*> -> this.disposables.add(this.getDueTasks().subscribe({ supportedTasks -> this.onSignSuccess(supportedTasks, method)}, { this.handleSignError(it, method) }))
            is Result.Error -> this.handleSignError(result.e, method)
        }
    }

    //region Actions

    /** Sign via authorization */
    private fun signWithAuthorization() {
        this.analytics.onSigningStarted(SigningMethod.AUTHORIZATION)

        // Sign
        this.disposables.add(
            this.documentManager.deleteDocument(this.view.document)
                .subscribe({ result ->
                    this.handleSignResult(result, SigningMethod.AUTHORIZATION)
                }, { throwable ->
                    this.handleSignError(throwable, SigningMethod.AUTHORIZATION)
                })
        )
    }

    /** Sign via biometric */
    private fun signWithBiometric(credentials: SignAgreementView.Credentials) {
        this.analytics.onSigningStarted(SigningMethod.BIOMETRIC)
        // Biometric signing is not done here. The view is dismissed and the request is handed off
        // through the requirement event bus along with the username.
        this.view.dispatch(SignAgreementView.CredentialsAction.Dismiss)
        this.requirementEventBus.post(DocumentRequirementEvent.SignViaBiometricPressed(credentials.username))
    }

    /** Sign via password */
    private fun signWithPassword(credentials: SignAgreementView.Credentials) {
        this.analytics.onSigningStarted(SigningMethod.PASSWORD)

        // Sign
        this.disposables.add(
            this.documentManager.createDocument(this.view.document, credentials.password)
                .subscribe(
                    { this.handleSignResult(it, SigningMethod.PASSWORD) },
                    { this.handleSignError(it, SigningMethod.PASSWORD)}
                )
        )
    }

    /** Called when there is an error signing the document */
    private fun handleSignError(error: Throwable, method: SigningMethod) {
        // Log
        Arbor.e(error, "Error signing document")

        // Reset the callback
        this.disposables.add(this.subscribeSignAuth())

        // Track error
        this.analytics.onSigningFailed(method, error.errorCode)

        // Set error
        if (error is ResponseException) {
            view.dispatch(SignAgreementView.CredentialsAction.ChangeCredentialsError(SignAgreementView.Navigation.Cancel))
        } else {
            view.dispatch(SignAgreementView.CredentialsAction.ChangeCredentialsError(SignAgreementView.Navigation.Finish))
        }
    }

    /** Called when user signs the document */
    private fun onSignSuccess(supportedTasks: List<Task>, method: SigningMethod) {
        // Track
        this.analytics.onSigningCompleted(method)

        // Post a document requirement event
        this.requirementEventBus.post(DocumentRequirementEvent.DocumentSigned(System.currentTimeMillis(), supportedTasks, this.settingsManager.siteKey))

        // Post a document event
        this.documentEventBus.post(DocumentEvent.DocumentSigned(this.view.document))

        // Dismiss the view
        this.view.dispatch(SignAgreementView.CredentialsAction.Dismiss)
    }

    //endregion

    //region View

    override fun createView(): SignAgreementView {
        // This proxy routes every SignAgreementView call to NoopInvocationHandler, so dispatches
        // made while no view is attached have nothing to act on.
        return Proxy.newProxyInstance(
            SignAgreementView::class.java.classLoader,
            arrayOf<Class<*>>(SignAgreementView::class.java),
            NoopInvocationHandler
        ) as SignAgreementView
    }

    override fun refreshView() {
        super.refreshView()

        // Remove all subscriptions to view
        this.disposables.clear()
    }

    override fun attachView(view: SignAgreementView) {
        super.attachView(view)

        // Create our sign callback
        this.disposables.addAll(this.subscribeSignAuth())
    }

    //endregion

    //region Sign

    /** Whether we can sign with biometrics */
    private fun canSignWithBiometric(): Boolean {
        return this.settingsManager.isFingerprintEnabled
                && this.biometricManager.isSupported
                && this.getSite().blockingFirst().settings.mobileSettings.deviceRegistrationEnabled
                && !this.settingsManager.isAuth0User
    }

    /** Text built by the view from the user's given and family name */
    private fun getFullName(): Observable<String> {
        // Given and family name come from separate maps of the same userObservable and are zipped
        // back into pairs by index.
        return this.getGivenName().zipWith(this.getFamilyName())
                .map { name -> this.view.formatName(name.first, name.second) }
    }

    /** Signature text, the site's agreement unless it is empty */
    private fun getSignatureText(): Observable<String> {
        return this.getFullName().zipWith(this.getSignatureAgreement())
                .map { (defaultAgreement, customAgreement) -> if (customAgreement.isEmpty()) defaultAgreement else customAgreement }
    }

    /** Given name displayed on signature page */
    private fun getGivenName(): Observable<String> {
        return this.authUserManager.observeAuthUser().map { it.givenName }
    }

    /** Family name displayed on signature page */
    private fun getFamilyName(): Observable<String> {
        return this.authUserManager.observeAuthUser().map { it.familyName }
    }

    /** Subscribes the sign callback with our most up to date data */
    private fun subscribeSignAuth(): Disposable {
        // zipWith pairs emissions by index, so one callback is dispatched per matching emission of
        // site and user data. If either source emits nothing, no sign method is ever dispatched.
        return this.getSignatureText().zipWith(this.getLogin())
            .map { (agreement, username) ->
                if (this.isAuthorizationEnabled()) {
                    SignMethod.SignSSO(agreement, username)
                } else if (this.canSignWithBiometric()) {
                    SignMethod.SignBiometric(agreement, username)
                } else {
                    SignMethod.Sign(agreement, username)
                }
            }.subscribe({ this.view.dispatch(SignAgreementView.CredentialsAction.ChangeCredentialsAuth(it)) }, { Arbor.e(it) })
    }

    //endregion

    //region Site

    /** Agreement to sign */
    private fun getSignatureAgreement(): Observable<String> {
        return this.getSite().map { it.signatureAgreement }
    }

    /** Retrieves the current site */
    private fun getSite(): Observable<Site> {
        return this.siteManager.site
    }

    //endregion

    //region Task

    /** Retrieves the due tasks for the user */
    private fun getDueTasks(): Single<List<Task>> {
        // Only the first element of the pair returned by getDueTasks is kept. The second element
        // is discarded.
        return this.taskManager.getDueTasks().map { (supportedTasks, _) -> supportedTasks }
    }

    //endregion

    //region User

    /** Retrieves the login for the current user */
    private fun getLogin(): Observable<String> {
        return this.authUserManager.observeAuthUser().map { it.login }
    }

    //endregion
}
