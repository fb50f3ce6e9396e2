/*
 * Signs the document held by the view. sign publishes the document through the repository and then
 * fetches the due tasks from the tags provider. If both steps succeed, it records a biometric
 * signing in analytics and posts a signed event on each of the two buses. If either step fails, it
 * logs the error, shows an Expired error and reports the failure to analytics with the throwable's
 * error code. cancel skips all network work: it only sets the store's isPending flag and hides the
 * view.
 */
package com.melrolio.android.melrolio.documenttimer.presenter

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.encryption.TagsProvider
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSigning
import com.melrolio.android.melrolio.helpers.analytics.SigningMethod
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.task.Task
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView
import com.melrolio.android.melrolio.o.sync.SyncState
import com.melrolio.android.melrolio.util.errorCode
import io.reactivex.disposables.CompositeDisposable

internal class SigningPresenterImpl(
        private val view: DocumentRequirementsView,
        private val subscriptions: CompositeDisposable,
        private val documentManager: DocumentRepository,
        private val taskManager: TagsProvider,
        private val analyticsSigning: AnalyticsSigning,
        private val requirementEventBus: EventBus<DocumentRequirementEvent>,
        private val documentEventBus: EventBus<DocumentEvent>,
        private val documentRequirementStore: SyncState,
        private val settingsManager: SettingsStore
) : SigningPresenter {


    /**
     * Reads view.document on every call instead of caching it. The success handler therefore uses
     * whatever document the view holds when the task lookup completes, which is read separately
     * from the one that was published.
     */
    private fun getDocument(): Document = view.document

    private fun updateRequirement(isSatisfied: Boolean) {
        // The argument named isSatisfied is stored as isPending without change, so passing true
        // sets isPending to true.
        documentRequirementStore.isPending = isSatisfied
    }

    /**
     * Posting order is analytics first, then the requirement bus, then the document bus. The
     * requirement event is stamped with the current time in epoch milliseconds and with the site
     * key read from settings at posting time.
     */
    private fun sendSignedEvents(document: Document, tags: List<Task>) {
        analyticsSigning.onSigningCompleted(SigningMethod.BIOMETRIC)
        requirementEventBus.post(
                DocumentRequirementEvent.DocumentSigned(
                        timeStamp = System.currentTimeMillis(),
                        supportedTasks = tags,
                        siteKey = settingsManager.siteKey
                )
        )
        documentEventBus.post(DocumentEvent.DocumentSigned(document))
    }

    override fun sign() {
        // The disposable is added to the shared composite, so disposing that composite stops an
        // in-flight signing. No scheduler is applied here, so threading follows the streams
        // returned by the repository and the tags provider.
        subscriptions.add(
                documentManager.publishDocument(getDocument())
                        // the supported tasks are sent with the signed event
                        .flatMap {
                            // The value emitted by publishDocument is discarded, and only the
                            // supportedTasks list reaches the subscriber. If publishing fails,
                            // getDueTasks is never called and the error handler runs instead.
                            taskManager.getDueTasks().map { tasks -> tasks.supportedTasks }
                        }
                        .subscribe(
                                { supportedTasks ->
                                    val document = getDocument()
                                    sendSignedEvents(document, supportedTasks)
                                },
                                { e ->
                                    com.toxicbakery.logging.Arbor.e(e, "Failed to sign the document.")
                                    // Every failure shows the same Expired error, whether
                                    // publishing failed or loading the tasks failed.
                                    view.showError(DocumentRequirementsView.RequirementsError.Expired)
                                    analyticsSigning.onSigningFailed(SigningMethod.BIOMETRIC, e.errorCode)
                                }
                        )
        )
    }

    /**
     * cancel does not dispose a sign call that is still running, so that call can still post its
     * signed events afterwards.
     */
    override fun cancel() {
        updateRequirement(isSatisfied = true)
        view.setViewState(DocumentRequirementsView.RequirementsViewState.HiddenState)
    }

}
