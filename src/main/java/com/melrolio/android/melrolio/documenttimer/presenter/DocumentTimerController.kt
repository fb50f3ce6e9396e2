/*
 * Exposes the document timer as an interface whose factory always returns a new internal
 * DocumentTimerPresenter built from the given view, presenter, subscription set, tracker and
 * store. start begins the countdown, and pause and resume stop and restart it while time remains.
 */
package com.melrolio.android.melrolio.documenttimer.presenter

import com.melrolio.android.melrolio.api.document.DocumentFileViewTracker
import com.melrolio.android.melrolio.o.sync.SyncState
import com.melrolio.android.melrolio.presentation.document.requirement.view.DocumentRequirementPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView
import io.reactivex.disposables.CompositeDisposable

interface DocumentTimerController {
    companion object Factory {
        fun create(
            view: DocumentRequirementsView,
            presenter: DocumentRequirementPresenter,
            subscriptions: CompositeDisposable,
            documentTimerManager: DocumentFileViewTracker,
            documentRequirementStore: SyncState
        ): DocumentTimerController =
            DocumentTimerPresenter(view, presenter, subscriptions, documentTimerManager, documentRequirementStore)
    }

    val isTimerRequired: Boolean

    fun start()
    fun pause()
    fun resume()
}
