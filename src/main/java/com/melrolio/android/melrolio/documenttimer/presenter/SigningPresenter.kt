/*
 * Declares the signing contract for the document requirements screen, plus a factory that builds
 * SigningPresenterImpl from the view, a subscription container, repositories, analytics, settings
 * and two event buses. Callers get an instance from create and then call sign or cancel.
 */
package com.melrolio.android.melrolio.documenttimer.presenter

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.encryption.TagsProvider
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.encryption.settings.SettingsStore
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsSigning
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView
import com.melrolio.android.melrolio.o.sync.SyncState
import io.reactivex.disposables.CompositeDisposable

interface SigningPresenter {

    companion object Factory {
        /**
         * Passes every argument through unchanged and in the same order to SigningPresenterImpl.
         * Work started by sign is added to the given CompositeDisposable, so the caller decides
         * when to dispose it.
         */
        fun create(view: DocumentRequirementsView,
                   subscriptions: CompositeDisposable,
                   documentManager: DocumentRepository,
                   taskManager: TagsProvider,
                   analyticsSigning: AnalyticsSigning,
                   requirementEventBus: EventBus<DocumentRequirementEvent>,
                   documentEventBus: EventBus<DocumentEvent>,
                   documentRequirementStore: SyncState,
                   settingsManager: SettingsStore
        ): SigningPresenter = SigningPresenterImpl(view,
                subscriptions,
                documentManager,
                taskManager,
                analyticsSigning,
                requirementEventBus,
                documentEventBus,
                documentRequirementStore,
                settingsManager
        )
    }

    /**
     * Publishes the document that the view currently holds and, when that succeeds, posts the
     * signed events.
     */
    fun sign()
    /**
     * Writes true to the store's isPending flag and hides the requirements view.
     */
    fun cancel()
}
