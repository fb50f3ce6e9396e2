/*
 * Drives a document viewer screen from a shared event bus of DocumentViewerEvent values.
 * attachView subscribes to the bus, and each event replaces state. Only a change of load step is
 * rendered, either as a view action or by subscribing to the download cache. Download updates then
 * either dispatch view actions or post a new step back onto the bus. Both kinds of subscription
 * live in one CompositeDisposable, which refreshView clears.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.browse.action.DocumentViewerEvent
import com.melrolio.android.melrolio.managers.download.BaseDownloadTask
import com.melrolio.android.melrolio.managers.download.DownloadCache
import com.melrolio.android.melrolio.managers.download.DownloadState as Progress
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.error.ErrorEvent
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.melrolio.android.melrolio.documentviewer2.DocumentView as DocumentViewerView
import com.melrolio.android.melrolio.documentviewer2.DocumentView.DocumentViewAction
import com.melrolio.android.melrolio.util.isMediaFormat
import com.toxicbakery.logging.Arbor
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.BiPredicate
import io.reactivex.functions.Consumer
import java.lang.reflect.Proxy

internal class DocumentViewerPresenter(
    private val documentDownloadManager: DownloadCache,
    private val documentViewerBus: BehaviorEventBus<DocumentViewerEvent>
) : BasePresenter<DocumentViewerView>(), FolderManagementPresenter {
    /**
     * Holds the bus subscription and every download subscription together, so one clear() disposes
     * all of them.
     */
    private val disposables = CompositeDisposable()

    /**
     * Last event taken from the bus; the getters below recompute on each access, so they reflect
     * whatever state holds when a render runs.
     */
    var state = DocumentViewerEvent()

    private val viewerMode
        get() = state.documentViewerState

    /**
     * Empty string when there is no downloadable, and the progress action then receives that empty
     * string.
     */
    private val fileUrl
        get() = state.downloadable?.tag.orEmpty()

    /**
     * Falls back to the not-found message when the state has no error event or that event's
     * message is null.
     */
    private val errorMessage
        get() = state.errorEvent?.errorMessage
            ?: getString(R.string.general_error_document_not_found_message)

    private val errorTitle
        get() = state.errorEvent?.errorTitle
            ?: getString(R.string.general_error_title)

    /**
     * Posts rather than dispatches: the chosen step reaches the view only if the bus delivers it
     * to the attachView subscription, and it renders only if the step changed.
     */
    private fun showMediaOrDocument() {
        if (isMediaFile()) {
            documentViewerBus.post(state.copy(documentViewerState = DocumentLoadStep.Media))
        } else {
            documentViewerBus.post(state.copy(documentViewerState = DocumentLoadStep.Document))
        }
    }

    /**
     * Returns the result of CompositeDisposable.add, which is false only if the composite was
     * already disposed; the one caller ignores it.
     */
    private fun subscribeToDownloadProgress(download: BaseDownloadTask): Boolean {
        return download.let { documentDownloadManager.download(it) }
            .distinctUntilChanged(ProgressChangeFilter)
            .subscribe(
                ::handleDownloadProgress,
                DownloadErrorLogger
            )
            .let { disposables.add(it) }
    }

    /**
     * A null docType counts as no conversion needed.
     */
    private fun isPdfConversionRequired(): Boolean {
        return state.docType?.isPdfConversionFileType() ?: false
    }

    private fun isMediaFile(): Boolean {
        return state.docType?.isMediaFormat ?: false
    }

    private fun showDocumentError(errorEvent: ErrorEvent) {
        documentViewerBus.post(
            state.copy(
                documentViewerState = DocumentLoadStep.DocumentError,
                errorEvent = errorEvent
            )
        )
    }

    private fun showNotFoundError() {
        showDocumentError(
            ErrorEvent(
                errorTitle = getString(R.string.general_error_title),
                errorMessage = getString(R.string.general_error_document_not_found_message)
            )
        )
    }

    /**
     * Renders only on a step change, so an event with the same step but a new uriString or
     * docName, say Document to Document, dispatches nothing. Before the first event, the
     * comparison uses the step of DocumentViewerEvent().
     */
    private fun handleDocumentViewerBusUpdate(newState: DocumentViewerEvent) {
        val oldMode = viewerMode
        state = newState
        if (oldMode != viewerMode) {
            renderViewerMode(viewerMode)
        }
    }

    /**
     * Steps not listed fall to the empty else branch and do nothing.
     */
    private fun renderViewerMode(step: DocumentLoadStep) {
        when (step) {
            DocumentLoadStep.Init -> {
                requireView().dispatch(
                    DocumentViewAction.ToggleLoadingIndicator(true)
                )
            }
            DocumentLoadStep.DocumentError -> {
                requireView().dispatch(
                    DocumentViewAction.DisplayDownloadError(errorTitle, errorMessage)
                )
            }
            DocumentLoadStep.Media -> {
                requireView().dispatch(DocumentViewAction.DisplayMedia(state.uriString))
            }
            DocumentLoadStep.DownloadProgress,
            DocumentLoadStep.RevisionChange -> {
                // With no downloadable nothing happens. Otherwise each entry into either step adds
                // another download subscription without disposing any earlier one, so
                // RevisionChange then DownloadProgress leaves two.
                state.downloadable?.let {
                    subscribeToDownloadProgress(it)
                }
            }
            DocumentLoadStep.Document -> {
                requireView().dispatch(
                    DocumentViewAction.DisplayDocument(
                        state.uriString,
                        state.docName,
                        isPdfConversionRequired()
                    )
                )
            }
            else -> {
            }
        }
    }

    /**
     * Maps each download update to an outcome: Pending closes the document, Finished posts Media
     * or Document, and any Failure is reported as not found whatever its cause.
     */
    private fun handleDownloadProgress(progress: Progress) =
        when (progress) {
            is Progress.Downloading -> {
                requireView().dispatch(
                    DocumentViewAction.DisplayDownloadProgress(fileUrl)
                )
            }
            is Progress.Pending -> {
                requireView().dispatch(
                    DocumentViewAction.CloseDocument
                )
            }
            is Progress.Finished -> {
                showMediaOrDocument()
            }
            is Progress.Failure -> {
                showNotFoundError()
            }
        }

    // Consecutive downloading updates count as unchanged, so the progress view is shown once.
    private object ProgressChangeFilter : BiPredicate<Progress, Progress> {
        /**
         * Returning true marks the pair as equal, so distinctUntilChanged drops now. Only
         * Downloading followed by Downloading matches, so Downloading, Downloading, Finished
         * arrives as Downloading, Finished, while Pending, Pending passes twice.
         */
        override fun test(previous: Progress, now: Progress): Boolean {
            return previous is Progress.Downloading && now is Progress.Downloading
        }
    }

    /**
     * Error handler for the download stream; after an error that stream ends and delivers no later
     * progress.
     */
    private object DownloadErrorLogger : Consumer<Throwable> {
        override fun accept(e: Throwable) {
            Arbor.e(e, "Failed to retrieve download progress")
        }
    }

    override fun refreshView() {
        // Clearing disposes the bus subscription as well as the downloads, and the composite stays
        // usable for later adds.
        disposables.clear()
        super.refreshView()
    }

    override fun attachView(view: DocumentViewerView) {
        super.attachView(view)
        // Subscribes only after super.attachView has run, and each attach adds one more bus
        // subscription to the composite.
        disposables.add(
            documentViewerBus.asObservable().subscribe(::handleDocumentViewerBusUpdate)
        )
    }

    /**
     * Builds the view the same way as the password presenter, so calls on the interface go to
     * NoopInvocationHandler.
     */
    override fun createView(): DocumentViewerView {
        return Proxy.newProxyInstance(
            DocumentViewerView::class.java.classLoader, arrayOf(DocumentViewerView::class.java),
            NoopInvocationHandler
        ) as DocumentViewerView
    }
}
