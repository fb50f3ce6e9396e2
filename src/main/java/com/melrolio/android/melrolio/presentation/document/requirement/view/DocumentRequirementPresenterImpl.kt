/*
 * Drives a document's requirement panel by picking the user's next step from the active revision's
 * signature data and three delegates: the signed date, the timer, the test, an idle signing
 * prompt, or a hidden panel. attachView must run before the other overrides, because it builds the
 * timer, test and signing delegates and subscribes to the requirement event bus. All of them share
 * one CompositeDisposable. User input arrives through onActionClicked and onViewStateChanged.
 * Events on the requirement bus go to the signing delegate or to the view, and an idle state sends
 * a heartbeat that, once a site is emitted, posts SignPressed back onto the bus.
 */
package com.melrolio.android.melrolio.presentation.document.requirement.view

import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.encryption.TagsProvider
import com.melrolio.android.melrolio.api.document.DocumentFileViewTracker
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.o.sync.SyncState
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSigning
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.ui.document.requirement.FunctionConsumer
import com.melrolio.android.melrolio.documenttimer.presenter.DocumentTimerController
import com.melrolio.android.melrolio.documenttimer.presenter.SigningPresenter
import com.melrolio.android.melrolio.documenttimer.presenter.TestRequirementPresenter
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView as DocumentRequirementView
import com.toxicbakery.logging.Arbor
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.lang.reflect.Proxy
import java.util.Date

/**
 * The constructor's collaborators are mostly passed through to the delegates built in attachView,
 * while the presenter itself uses the buses, the site repository, the timer tracker and document
 * analytics.
 */
internal class DocumentRequirementPresenterImpl(
        private val documentTimerManager: DocumentFileViewTracker,
        private val testManager: TestSubmissionRepository,
        private val documentRequirementStore: SyncState,
        private val requirementEventBus: EventBus<DocumentRequirementEvent>,
        private val settingsManager: SettingsStore,
        private val siteManager: SiteRepository,
        private val analyticsSigning: AnalyticsSigning,
        private val documentManager: DocumentRepository,
        private val taskManager: TagsProvider,
        private val documentEventBus: EventBus<DocumentEvent>,
        private val analyticsDocument: AnalyticsDocument
) : BasePresenter<DocumentRequirementView>(), DocumentRequirementPresenter {

    /**
     * This container is passed to all three delegates, so clearing it disposes their subscriptions
     * along with this presenter's own.
     */
    private val disposables = CompositeDisposable()
    /**
     * The document is read from the view on every access, so it always follows the view's current
     * document rather than holding a copy.
     */
    private val document get() = view.document
    /**
     * These lateinit delegates are assigned only in attachView, and reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var timerDelegate: DocumentTimerController
    private lateinit var testDelegate: TestRequirementPresenter
    private lateinit var signatureDelegate: SigningPresenter

    /**
     * The timer and test flags consult the delegates, so this call needs attachView to have run.
     */
    override fun reportState() {
        analyticsDocument.onDocumentContents(
                hasSignature = isSignatureRequired(document), hasTimer = isTimerPending(document), hasTest = isTestPending(document)
        )
    }

    /**
     * Clearing disposes every subscription added so far, including the event-bus subscription made
     * in attachView and any heartbeat, before the base class refreshes.
     */
    override fun refreshView() {
        disposables.clear()
        super.refreshView()
    }

    override fun onActionClicked() {
        // The first matching branch wins, so a signed document shows its signed date even if its
        // timer or test would still count as pending.
        when {
            isSigned(document) -> {
                showSignedDate()
            }

            isTimerPending(document) -> {
                timerDelegate.start()
            }

            isTestPending(document) -> {
                testDelegate.start()
            }

            isSignatureRequired(document) -> {
                // IdleState only reaches the heartbeat if the view reports it back through
                // onViewStateChanged.
                view.setViewState(DocumentRequirementView.RequirementsViewState.IdleState)
            }

            else -> view.setViewState(DocumentRequirementView.RequirementsViewState.HiddenState)
        }
    }

    override fun pauseTimer() {
        // Pausing keeps the time already counted rather than resetting it.
        timerDelegate.pause()
    }

    /**
     * Idle starts one heartbeat per call, each kept in the shared disposables, while Loading and
     * Ready announce a submit on the bus.
     */
    override fun onViewStateChanged(viewState: DocumentRequirementView.RequirementsViewState) {
        when (viewState) {
            DocumentRequirementView.RequirementsViewState.IdleState -> {
                disposables.add(createHeartbeatSubscription())
            }
            is DocumentRequirementView.RequirementsViewState.LoadingState, is DocumentRequirementView.RequirementsViewState.ReadyState -> {
                requirementEventBus.post(DocumentRequirementEvent.SubmitPressed)
            }
            else -> Unit
        }
    }

    override fun attachView(view: DocumentRequirementView) {
        super.attachView(view)

        // The delegates are created before the bus subscription below, so handleRequirementEvent
        // can use signatureDelegate as soon as events arrive.
        timerDelegate = DocumentTimerController.create(
            view = view,
            presenter = this,
            subscriptions = disposables,
            documentTimerManager = documentTimerManager,
            documentRequirementStore = documentRequirementStore
        )

        testDelegate = TestRequirementPresenter.create(
            view = view,
            presenter = this,
            subscriptions = disposables,
            testManager = testManager,
            requirementEventBus = requirementEventBus,
            documentRequirementStore = documentRequirementStore
        )

        signatureDelegate = SigningPresenter.create(
            view = view,
            subscriptions = disposables,
            documentManager = documentManager,
            taskManager = taskManager,
            analyticsSigning = analyticsSigning,
            requirementEventBus = requirementEventBus,
            documentEventBus = documentEventBus,
            documentRequirementStore = documentRequirementStore,
            settingsManager = settingsManager
        )

        // The subscription is added last, after all three delegates exist.
        disposables.add(subscribeToRequirementEvents())
    }

    override fun resumeTimer() {
        timerDelegate.resume()
    }

    /**
     * Utilities to obtain derived states from [document]
     */
    private fun isTestPending(document: Document): Boolean {
        // A document with no test returns false without consulting the test delegate.
        return getTest(document) != null && !testDelegate.isSatisfied()
    }

    private fun isTimerPending(document: Document): Boolean {
        // A missing signature or requirements block gives 0 seconds, so the result is false; 30
        // seconds with isTimerRequired false gives true.
        return getSignatureTimerSeconds(document) > 0 && !timerDelegate.isTimerRequired
    }

    private fun getSignatureTimerSeconds(document: Document): Int {
        return document.activeRevision.callingContext.signature?.requirements?.signatureTimerInSeconds ?: 0
    }

    /**
     * Boiler-plate checks on document requirements and state
     */
    private inline fun isRequirementStoreEmpty(): Boolean {
        // This returns the store's isPending flag as is.
        return documentRequirementStore.isPending
    }

    private fun isSigned(document: Document): Boolean {
        return document.activeRevision.callingContext.signature?.lastSignedOn != null
    }

    private fun isSignatureRequired(document: Document): Boolean {
        // A missing signature or a null isRequired counts as not required.
        return (document.activeRevision.callingContext.signature?.isRequired ?: false) && !isRequirementStoreEmpty()
    }

    /**
     * Common properties to obtain site/signature/timer/test/date info
     */
    private val siteOnce: Single<Site>
        get() = siteManager.site.firstOrError()

    private fun getLastSignedOn(document: Document): Date? {
        return document.activeRevision.callingContext.signature?.lastSignedOn
    }

    private fun getTest(document: Document): Test? {
        return document.activeRevision.callingContext.signature?.requirements?.test
    }

    /**
     * Presentation actions that display content from the [DocumentRequirementView]
     */
    private fun showSignedDate() {
        // This does nothing when lastSignedOn is null; onActionClicked only calls it after
        // isSigned found the same value non-null.
        getLastSignedOn(document)?.let { lastSignedOn ->
            view.setViewState(DocumentRequirementView.RequirementsViewState.WasSignedState(lastSignedOn))
        }
    }

    /**
     * Event scheduling/dispatch utilities for the [DocumentRequirementView]
     */
    private fun handleRequirementEvent(event: DocumentRequirementEvent) {
        // TestPreviewRequested starts signing, DocumentSigned cancels the signing delegate, and
        // RequirementsClosed shows loading, which in turn leads onViewStateChanged to post
        // SubmitPressed if the view reports it.
        when (event) {
            is DocumentRequirementEvent.TestPreviewRequested -> {
                signatureDelegate.sign()
            }

            is DocumentRequirementEvent.DocumentSigned -> {
                signatureDelegate.cancel()
            }

            is DocumentRequirementEvent.RequirementsClosed -> {
                view.setViewState(DocumentRequirementView.RequirementsViewState.LoadingState)
            }
            else -> Unit
        }
    }

    /**
     * An error reaching RequirementErrorLogger ends this subscription, so events posted later are
     * no longer handled.
     */
    private inline fun subscribeToRequirementEvents(): Disposable =
            requirementEventBus.asObservable().subscribe(FunctionConsumer<DocumentRequirementEvent>(::handleRequirementEvent), RequirementErrorLogger)

    /**
     * The heartbeat must complete first; then the first site emitted is mapped to SignPressed and
     * posted, and firstOrError errors if the site stream completes empty.
     */
    private inline fun createHeartbeatSubscription(): Disposable =
            documentTimerManager.sendHeartbeat(document = view.document)
                    .andThen(siteOnce)
                    .map(SiteEventMapper)
                    .subscribe(FunctionConsumer<DocumentRequirementEvent> { signature ->
                        requirementEventBus.post(signature)
                    }, HeartbeatErrorLogger)

    override fun createView(): DocumentRequirementView {
        // The fallback view is a dynamic proxy that implements the view interface and routes every
        // call to NoopInvocationHandler.
        return Proxy.newProxyInstance(DocumentRequirementView::class.java.classLoader, arrayOf(DocumentRequirementView::class.java), NoopInvocationHandler) as DocumentRequirementView
    }

    /**
     * The mapper ignores the site's contents, because the site's arrival is the only signal used.
     */
    private object SiteEventMapper : Function<Site, DocumentRequirementEvent.SignPressed> {
        override fun apply(it: Site): DocumentRequirementEvent.SignPressed {
            return DocumentRequirementEvent.SignPressed
        }
    }

    /**
     * This logger receives errors from the heartbeat, the site lookup or the bus post in that
     * chain.
     */
    private object HeartbeatErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Arbor.e(e, "Failed to send document view heartbeat.")
        }
    }

    /**
     * This logger receives errors from the requirement bus stream or thrown while handling an
     * event.
     */
    private object RequirementErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Arbor.e(error)
        }
    }
}
