/*
 * Runs a per-document countdown and, when it reaches zero, ends the file view and invokes the
 * requirement presenter's action. start asks the tracker for elapsed time, derives the remaining
 * seconds, and either begins ticking or finishes at once. Ticking begins only after a heartbeat
 * succeeds; a one-second stream then decrements the count and sends a heartbeat every ten ticks.
 * The remaining count and the finished flag live in the SyncState store, not in fields, and every
 * read and write goes through it.
 */
package com.melrolio.android.melrolio.documenttimer.presenter

import com.melrolio.android.melrolio.api.document.DocumentFileViewTracker
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.o.sync.SyncState
import com.melrolio.android.melrolio.presentation.document.requirement.view.DocumentRequirementPresenter
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView.RequirementsError.ConnectionLost
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView.RequirementsError.Timeout
import com.melrolio.android.melrolio.documentviewer2.DocumentRequirementsView.RequirementsViewState.TimerState
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.disposables.Disposables
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer

internal class DocumentTimerPresenter(
    var view: DocumentRequirementsView,
    var presenter: DocumentRequirementPresenter,
    var subscriptions: CompositeDisposable,
    private val documentTimerManager: DocumentFileViewTracker,
    private val documentRequirementStore: SyncState,
) : DocumentTimerController {
    private val document: Document get() = view.document
    /**
     * Each access reads or writes the store's timestamp directly, so every tick writes the store.
     */
    private var remainingSeconds: Long
        get() = documentRequirementStore.timestamp
        set(seconds) {
            documentRequirementStore.timestamp = seconds
        }

    var timerEnded: Boolean
        get() = documentRequirementStore.isLocked
        set(timerEnded) {
            documentRequirementStore.isLocked = timerEnded
        }

    private var timerDisposable: Disposable = Disposables.disposed()

    /**
     * Returns the store's lock flag, which becomes true once start finds no time left or
     * endFileView succeeds in subscribeTimerEnd.
     */
    override val isTimerRequired: Boolean
        get() = timerEnded

    /**
     * Zero when the signature or its requirements are absent, so start finishes immediately for
     * any elapsed value of zero or more.
     */
    private val signatureTimerInSeconds: Int
        get() = document
            .activeRevision
            .callingContext
            .signature
            ?.requirements
            ?.signatureTimerInSeconds
            ?: 0

    override fun start() {
        subscriptions.add(documentTimerManager.getElapsedTime(document).subscribe(
            { elapsedSeconds: Long ->
                remainingSeconds = signatureTimerInSeconds - elapsedSeconds
                // For example, a 60-second requirement with 45 seconds elapsed shows 15 and starts
                // ticking, while 70 elapsed gives -10 and finishes.
                if (remainingSeconds > 0) {
                    view.setViewState(TimerState(remainingSeconds))
                    startTimer()
                } else {
                    timerEnded = true
                    presenter.onActionClicked()
                }
            },
            { error ->
                Arbor.e(error)
                // If elapsed time cannot be fetched, no countdown starts.
                view.showError(ConnectionLost)
            }
        ))
    }

    override fun pause() {
        if (remainingSeconds > 0) {
            // Ends the file view without setting timerEnded, and the disposal lets resume's
            // isDisposed check pass.
            subscribeTimerEndSilently()
            timerDisposable.dispose()
        }
    }

    override fun resume() {
        // The isDisposed check stops a second countdown from starting while one is already
        // running.
        if (remainingSeconds > 0 && timerDisposable.isDisposed) {
            startTimer()
        }
    }

    private fun startTimer() {
        timerDisposable.dispose()
        subscriptions.remove(timerDisposable)
        // The heartbeat is retried up to three more times, and a final failure only logs, so the
        // timer stays disposed and a later resume can try again.
        subscriptions.add(documentTimerManager.sendHeartbeat(document).retry(3).subscribe(
            {
                // Only the first completed heartbeat creates a countdown when two startTimer calls
                // overlap.
                if (timerDisposable.isDisposed) {
                    timerDisposable = subscribeTimerUpdates()
                    subscriptions.add(timerDisposable)
                }
            },
            TimerErrorLogger
        ))
    }

    private fun onTick() {
        // For example, 1 drops to 0 and shows TimerState(0), and the next tick takes the else
        // branch, so the end request fires one tick after zero is shown.
        if (remainingSeconds > 0) {
            --remainingSeconds
            view.setViewState(TimerState(remainingSeconds))
        } else {
            subscribeTimerEnd()
            timerDisposable.dispose()
        }
    }

    private fun subscribeTimerEnd(): Disposable = documentTimerManager
        .endFileView(document)
        .subscribe(
            {
                Arbor.d("Timer ended")
                timerEnded = true
                presenter.onActionClicked()
            },
            { error ->
                Arbor.e(error)
                view.showError(Timeout)
            }
        )

    private fun subscribeTimerEndSilently(): Disposable = documentTimerManager
        .endFileView(document)
        .subscribe(
            TimerEndAction,
            { error ->
                Arbor.e(error)
                view.showError(Timeout)
            }
        )

    // Counts down on every tick and sends a heartbeat after each batch of 10 ticks
    private fun subscribeTimerUpdates(): Disposable = documentTimerManager
        .oneSecondObservable
        .doOnEach { onTick() }
        .buffer(10)
        .flatMapCompletable { documentTimerManager.sendHeartbeat(document) }
        .retry(3)
        .subscribe(
            {
                // Runs only when the whole update stream completes, not after each heartbeat,
                // because flatMapCompletable yields a single Completable.
                Arbor.d("Timer update sent for document ${document.id}")
            },
            { error ->
                Arbor.e(error)
                // Reached after three retries fail. Each retry resubscribes the tick stream, so
                // ticks buffered toward the next heartbeat are dropped and counting continues from
                // the stored value.
                view.showError(ConnectionLost)
            }
        )

    /**
     * Completion callback for the silent end used by pause: it logs only and leaves timerEnded and
     * the presenter untouched.
     */
    private object TimerEndAction : Action {
        override fun run() {
            Arbor.d("Timer ended")
        }
    }

    /**
     * A heartbeat failure in startTimer is logged here without any error being shown on the view.
     */
    private object TimerErrorLogger : Consumer<Throwable> {
        override fun accept(error: Throwable) {
            Arbor.e(error, "Failed to start document timer!")
        }
    }
}
