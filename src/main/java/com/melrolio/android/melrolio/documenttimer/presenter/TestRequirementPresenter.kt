/*
 * Declares the test requirement contract and a factory that builds TestRequirementPresenterImpl.
 * start checks the test attached to the document and loads its preview. isSatisfied reports
 * whether the requirement has been marked as met in the shared store.
 */
package com.melrolio.android.melrolio.documenttimer.presenter

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.presentation.document.requirement.view.DocumentRequirementPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView
import com.melrolio.android.melrolio.o.sync.SyncState
import io.reactivex.disposables.CompositeDisposable

interface TestRequirementPresenter {

    companion object Factory {
        /**
         * The factory takes subscriptions before testManager, but the implementation's constructor
         * takes testManager first, so the two are swapped here. Keep both signatures in step if
         * either one changes.
         */
        fun create(view: DocumentRequirementsView,
                   presenter: DocumentRequirementPresenter,
                   subscriptions: CompositeDisposable,
                   testManager: TestSubmissionRepository,
                   requirementEventBus: EventBus<DocumentRequirementEvent>,
                   documentRequirementStore: SyncState
        ): TestRequirementPresenter = TestRequirementPresenterImpl(view,
                presenter,
                testManager,
                subscriptions,
                requirementEventBus,
                documentRequirementStore
        )
    }

    fun start()
    fun isSatisfied(): Boolean
}
