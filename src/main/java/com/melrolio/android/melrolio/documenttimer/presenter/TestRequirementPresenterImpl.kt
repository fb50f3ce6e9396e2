/*
 * Handles a test requirement for the document in view. start reads the test from the active
 * revision's signature requirements. It shows an error if the test is not auto-graded or not
 * published, and otherwise loads a preview of the submission for that test and revision.
 * handleStatus maps the submission status to a result. Open statuses post the preview and show the
 * ready state. A pass sets the store's dirty flag and triggers the parent presenter's action. A
 * failure shows an error. isSatisfied and markSigned read and write that same dirty flag.
 */
package com.melrolio.android.melrolio.documenttimer.presenter

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.test.test.Test
import com.melrolio.android.melrolio.models.ccmp.test.test.TestPreview
import com.melrolio.android.melrolio.models.ccmp.test.test.TestStatus
import com.melrolio.android.melrolio.presentation.document.requirement.view.DocumentRequirementPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView
import com.melrolio.android.melrolio.o.sync.SyncState
import io.reactivex.disposables.CompositeDisposable

internal class TestRequirementPresenterImpl(
        private val view: DocumentRequirementsView,
        private val presenter: DocumentRequirementPresenter,
        private val testManager: TestSubmissionRepository,
        private val subscriptions: CompositeDisposable,
        private val requirementEventBus: EventBus<DocumentRequirementEvent>,
        private val documentRequirementStore: SyncState
) : TestRequirementPresenter {

    /**
     * The preview is keyed by the test id and by the active revision id read at call time. Any
     * load error is shown as ServerFailure.
     */
    private fun loadPreview(test: Test) {
        subscriptions.add(
                testManager.loadTestPreview(test.id, getDocument().activeRevision.id)
                        .subscribe(
                                { testPreview ->
                                    handleStatus(testPreview)
                                },
                                { throwable ->
                                    com.toxicbakery.logging.Arbor.e(throwable)
                                    view.showError(DocumentRequirementsView.RequirementsError.ServerFailure)
                                }
                        )
        )
    }

    private fun getDocument(): Document {
        return view.document
    }

    /**
     * Returns null when the signature, its requirements or the test is absent.
     */
    private fun getTest(document: Document): Test? {
        return document
                .activeRevision.callingContext.signature
                ?.requirements
                ?.test
    }

    private fun handleStatus(testPreview: TestPreview) {
        // A null submission status returns without doing anything. Statuses not listed below reach
        // the empty else branch and are also ignored.
        when (testPreview.submissionStatus ?: return) {
            TestStatus.AWAITING_START,
            TestStatus.IN_PROGRESS,
            TestStatus.AWAITING_RETRY -> {
                requirementEventBus.post(DocumentRequirementEvent.TestPreviewLoaded(testPreview))
                view.setViewState(DocumentRequirementsView.RequirementsViewState.ReadyState)
            }
            TestStatus.PASSED -> {
                // The flag is set before onActionClicked runs, so the parent already sees
                // isSatisfied as true if it checks during that call.
                markSigned(true)
                presenter.onActionClicked()
            }
            TestStatus.FAILED -> {
                view.showError(DocumentRequirementsView.RequirementsError.UnknownError)
            }
            else -> {
            }
        }
    }

    override fun start() {
        val test = getTest(getDocument())
        // The checks run in order. A missing test ends silently. autoGrade is tested before
        // isPublished, so a test that is both unpublished and not auto-graded shows Unauthorized
        // rather than NotFound.
        when {
            test == null -> return
            !test.autoGrade -> view.showError(DocumentRequirementsView.RequirementsError.Unauthorized)
            !test.isPublished -> view.showError(DocumentRequirementsView.RequirementsError.NotFound)
            else -> loadPreview(test)
        }
    }

    /**
     * Returns true only once dirty has been set on this store, for example by markSigned(true)
     * after a PASSED status.
     */
    override fun isSatisfied(): Boolean {
        return documentRequirementStore.dirty
    }

    /**
     * This method is public on the class but not declared in the interface, so callers that hold
     * the interface type cannot reach it.
     */
    fun markSigned(signed: Boolean) {
        documentRequirementStore.dirty = signed
    }

}
