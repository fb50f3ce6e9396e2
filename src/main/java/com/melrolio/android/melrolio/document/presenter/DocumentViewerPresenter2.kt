/*
 * Presenter for a document viewer that keeps its state as DocumentViewerEvent snapshots on
 * documentViewerBus. Each change copies presenterState and posts it, and
 * handleDocumentViewerBusUpdate adopts the delivered snapshot, running onViewerStateChanged when
 * the load step differs. A document arrives through bindDocument or through showTitle, which
 * fetches it by id; both set document and currentDocumentRevision before posting, because later
 * steps read them. Media playback events become requirement events for PUBLICATION revisions, and
 * many overridden view methods post to the search, reflow or requirement buses, change favorites,
 * or set title and menu. Subscriptions collect in one CompositeDisposable that refreshView clears.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.R
import com.melrolio.android.melrolio.events.BehaviorEventBus
import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.DocumentGestureEvent
import com.melrolio.android.melrolio.browse.action.DocumentRequirementEvent
import com.melrolio.android.melrolio.browse.action.DocumentSearchEvent
import com.melrolio.android.melrolio.browse.action.DocumentViewerEvent
import com.melrolio.android.melrolio.browse.action.MediaPlaybackEventType as MediaPlaybackEvent
import com.melrolio.android.melrolio.browse.action.ReflowEvent
import com.melrolio.android.melrolio.encryption.DisposableBinder
import com.melrolio.android.melrolio.encryption.FavoritesManager
import com.melrolio.android.melrolio.encryption.MenuManager
import com.melrolio.android.melrolio.encryption.TitleStore
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsTest
import com.melrolio.android.melrolio.managers.download.DocumentRevisionDisplayDownload
import com.melrolio.android.melrolio.managers.download.DownloadCache
import com.melrolio.android.melrolio.managers.tests.TestSubmissionRepository
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.getFileName
import com.melrolio.android.melrolio.models.ccmp.document.getMediaUrl
import com.melrolio.android.melrolio.models.ccmp.document.getTag
import com.melrolio.android.melrolio.models.ccmp.document.getTempDocumentFile
import com.melrolio.android.melrolio.models.ccmp.document.isMediaFormat
import com.melrolio.android.melrolio.models.ccmp.document.revision.DocumentRevision
import com.melrolio.android.melrolio.models.ccmp.document.revision.RevisionStatus
import com.melrolio.android.melrolio.models.ccmp.user.UserPermissions
import com.melrolio.android.melrolio.rxtext.RevisionComparator
import com.melrolio.android.melrolio.error.ErrorEvent
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.documentviewer2.DocumentLoadStep
import com.melrolio.android.melrolio.documentviewer2.DocumentViewerView as DocumentViewerParentView
import com.toxicbakery.logging.Arbor
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.io.File
import java.lang.reflect.Proxy

/**
 * baseUrl and cacheDir feed only getRevisionMediaUrl, and downloadableDocumentRevisionFactory
 * builds the downloadable object placed into each snapshot posted by updateViewerState.
 */
internal class DocumentViewerPresenter2(
    private val baseUrl: String,
    private val cacheDir: File,
    private val documentManager: DocumentRepository,
    private val favoriteManager: FavoritesManager,
    private val menuManager: MenuManager,
    private val titleManager: TitleStore,
    private val testManager: TestSubmissionRepository,
    private val documentDownloadManager: DownloadCache,
    private val analyticsDocument: AnalyticsDocument,
    private val analyticsTest: AnalyticsTest,
    private val documentViewerBus: BehaviorEventBus<DocumentViewerEvent>,
    private val requirementEventBus: EventBus<DocumentRequirementEvent>,
    private val eventBusMediaPlayback: EventBus<MediaPlaybackEvent>,
    private val documentTouchEventBus: EventBus<DocumentGestureEvent>,
    private val documentEventChangeRequestManager: DisposableBinder,
    private val downloadableDocumentRevisionFactory: (DocumentRevision) -> DocumentRevisionDisplayDownload,
    private val searchEventBus: EventBus<DocumentSearchEvent>,
    private val documentReflowBus: EventBus<ReflowEvent>
) : BasePresenter<DocumentViewerParentView>(), DocumentViewerOverflowView {
    /**
     * Set by bindDocument or by a successful showTitle; reading it earlier throws, which is why
     * isDownloaded checks isInitialized first.
     */
    override lateinit var document: Document
    override lateinit var currentDocumentRevision: DocumentRevision
    /**
     * Holds the last snapshot the bus delivered and is replaced only in
     * handleDocumentViewerBusUpdate, so every copy-and-post builds on that snapshot and not on a
     * copy that has not come back yet.
     */
    override var presenterState: DocumentViewerEvent = DocumentViewerEvent()

    /**
     * isDownloaded is evaluated first, so the permission check never touches an uninitialized
     * document; the result is false until a document is set and true only for EDIT permission.
     */
    override val isReady: Boolean
        get() = isDownloaded() && document.documentCallingContext.userPermissions == UserPermissions.EDIT

    private val viewerState: DocumentLoadStep
        get() = presenterState.documentViewerState

    private val disposables = CompositeDisposable()

    override fun createView(): DocumentViewerParentView {
        // Proxy view whose calls do nothing
        return Proxy.newProxyInstance(
            DocumentViewerParentView::class.java.classLoader,
            arrayOf(DocumentViewerParentView::class.java),
            NoopInvocationHandler
        ) as DocumentViewerParentView
    }

    /**
     * Five subscriptions are registered on each attach and stay active until refreshView clears
     * disposables.
     */
    override fun attachView(view: DocumentViewerParentView) {
        super.attachView(view)

        // distinctUntilChanged drops a media event equal to the one just before it, so a repeated
        // pause reaches onMediaPlaybackEvent once. TouchEventConsumer keeps the view passed here
        // instead of calling requireView for each gesture.
        disposables.addAll(
            documentViewerBus.asObservable()
                .subscribe(::handleDocumentViewerBusUpdate, DocumentViewerErrorLogger),
            titleManager.observe()
                .subscribe(::updateTitle, TitleErrorLogger),
            eventBusMediaPlayback.asObservable().distinctUntilChanged()
                .subscribe(::onMediaPlaybackEvent, MediaPlaybackErrorLogger),
            documentTouchEventBus.asObservable()
                .subscribe(TouchEventConsumer(view), DocumentTouchErrorLogger),
            documentEventChangeRequestManager.bind()
        )
    }

    /**
     * Each call adds another menu id subscription, and bindDocument calls this on every bind; all
     * of them are released together only by refreshView.
     */
    override fun refresh() {
        disposables.add(menuManager.getMenuIdObservable().subscribe({ id ->
            requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.ShowMenuWithId(id))
        }, PageNumberErrorLogger))
    }

    override fun bindDocument(
        document: Document,
        documentRevision: DocumentRevision,
        documentViewerState: DocumentLoadStep
    ) {
        refresh()
        // document must be assigned before updateViewerState, which reads document.name, and
        // before isReady, which reads its permissions.
        this.document = document
        this.currentDocumentRevision = documentRevision
        updateViewerState(documentRevision, documentViewerState)
        requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.SetTitle(document.name))
        // Only for EDIT users: revisions are sorted by RevisionComparator with ties newest
        // revisionDate first, and the current revision is preselected.
        if (isReady) {
            requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.InitRevisionSelector(document.revisions.sortedWith(
                RevisionDateOrderComparator(RevisionComparator())
            ),
                currentDocumentRevision))
            requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.ToggleRevisionSelector(true))
        }
    }

    fun updateTitle(title: String) {
        requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.SetTitle(title))
    }

    private fun showViewerMenu() {
        menuManager.pushMenu(R.menu.menu_document_viewer)
    }

    /**
     * Posts a full snapshot for one revision: step, downloadable, media or file URI, name and
     * extension. docType is null when the revision has no file.
     */
    private fun updateViewerState(
        documentRevision: DocumentRevision,
        documentViewerState: DocumentLoadStep
    ) {
        documentViewerBus.post(
            presenterState.copy(
                documentViewerState = documentViewerState,
                downloadable = downloadableDocumentRevisionFactory(documentRevision),
                uriString = getRevisionMediaUrl(documentRevision),
                docName = document.name,
                docType = documentRevision.file?.fileExtension
            )
        )
    }

    /**
     * Changes only the load step; the downloadable, URI and other fields keep the values of the
     * last delivered snapshot.
     */
    private fun postViewerState(documentViewerState: DocumentLoadStep) {
        documentViewerBus.post(
            presenterState.copy(
                documentViewerState = documentViewerState
            )
        )
    }

    /**
     * onViewerStateChanged has no branch for DocumentError, so this presenter takes no further
     * step itself; the ErrorEvent is carried inside the posted snapshot.
     */
    private fun postError(errorEvent: ErrorEvent) {
        documentViewerBus.post(
            presenterState.copy(
                documentViewerState = DocumentLoadStep.DocumentError,
                errorEvent = errorEvent
            )
        )
    }

    /**
     * Only load steps are compared. A snapshot that differs in other fields, such as
     * mediaHasLoaded, updates presenterState without calling onViewerStateChanged; for example,
     * Document posted twice runs the Document branch once.
     */
    private fun handleDocumentViewerBusUpdate(documentViewerEvent: DocumentViewerEvent) {
        val oldViewerState = viewerState
        presenterState = documentViewerEvent
        if (oldViewerState != viewerState)
            onViewerStateChanged(viewerState)
    }

    private fun onViewerStateChanged(newState: DocumentLoadStep) {
        when (newState) {

            // Document and Media both push the viewer menu. Publication revisions then set up
            // requirements, while other revisions only record analytics, and only in the Document
            // case.
            DocumentLoadStep.Document -> {
                showViewerMenu()
                when (currentDocumentRevision.status) {
                    RevisionStatus.PUBLICATION -> {
                        requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.InitDocumentRequirements(
                            document
                        ))
                    }
                    else -> analyticsDocument.onDocumentContents(false, false, false)
                }
            }

            DocumentLoadStep.Media -> {
                showViewerMenu()
                when (currentDocumentRevision.status) {
                    RevisionStatus.PUBLICATION -> {
                        requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.ToggleRequirementsForMedia(true))
                    }
                    else -> Unit
                }
            }

            // With EDIT permission the selector is built and the current revision is reopened,
            // which posts Init and then RevisionChange. Without it the step jumps straight to
            // RevisionChange.
            DocumentLoadStep.DocumentLoaded -> {
                titleManager.setTitle(document.name)
                if (isReady) {
                    requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.InitRevisionSelector(document.revisions.sortedWith(
                        RevisionDateComparator(RevisionComparator())
                    ),
                        currentDocumentRevision))
                    // Because the current revision is passed, queueRevisionDownload clears the
                    // cache entry of this same revision before it is posted again.
                    openRevision(currentDocumentRevision)
                    requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.ToggleRevisionSelector(true))
                } else {
                    postViewerState(DocumentLoadStep.RevisionChange)
                }
            }

            // The first RevisionChange with requirements hidden only shows them; onDocumentOpened
            // is recorded only when they were already showing.
            DocumentLoadStep.RevisionChange -> {
                when (requireView().isRequirementsShowing()) {
                    false -> requireView().setRequirementsShowing(true)
                    true -> analyticsDocument.onDocumentOpened()
                }
            }

            else -> { }
        }
    }

    /**
     * Records the print analytics event and starts a reflow, which subscribers of observeStatus
     * receive as ReflowStarted.
     */
    override fun showFavorite() {
        analyticsDocument.onDocumentPrinted()
        documentReflowBus.post(ReflowEvent.ReflowStarted)
    }

    /**
     * Search navigation goes through searchEventBus, which observeMenuClicks exposes; this steps
     * back one result.
     */
    override fun cancelDownload() {
        searchEventBus.post(DocumentSearchEvent.PreviousResult)
    }

    /**
     * True once document has been assigned, whether or not any file is in the download cache.
     */
    override fun isDownloaded(): Boolean {
        return ::document.isInitialized
    }

    override fun observeDownloads(): Observable<DocumentRequirementEvent> {
        return requirementEventBus.asObservable()
    }

    override fun clearSelection() {
        searchEventBus.post(DocumentSearchEvent.SearchClosed)
    }

    override fun dismissOverflow() {
        analyticsTest.onTestRestarted()
    }

    override fun observeMenuClicks(): Observable<DocumentSearchEvent> {
        return searchEventBus.asObservable()
    }

    override fun onShareCompleted() {
        titleManager.setTitle(document.name)
    }

    /**
     * isFavorite is cleared only after the removal succeeds. On failure the flag is left unchanged
     * and a bookmark error snapshot is posted.
     */
    override fun hideOverflowMenu() {
        disposables.add(favoriteManager.removeFavorite(document).subscribe(
            {
                document.documentCallingContext.isFavorite = false
                analyticsDocument.onDocumentFailed()
            },
            { throwable ->
                Arbor.e(throwable, "Failed to unfavorite document.")
                postError(
                    ErrorEvent(
                        getString(R.string.general_error_title),
                        getString(R.string.general_error_bookmark_failed_message),
                        throwable
                    )
                )
            }
        ))
    }

    override fun retry() {
        searchEventBus.post(DocumentSearchEvent.SearchReset)
    }

    override fun showDownloadError() {
        searchEventBus.post(DocumentSearchEvent.NextResult)
    }

    /**
     * The raw text is wrapped in OnSearch unchanged, including an empty string.
     */
    override fun openUrl(searchText: String) {
        searchEventBus.post(DocumentSearchEvent.OnSearch(searchText))
    }

    /**
     * Requests a test preview on the requirement bus that observeDownloads exposes.
     */
    override fun startDownload() {
        requirementEventBus.post(DocumentRequirementEvent.TestPreviewRequested)
    }

    override fun selectPage(position: Int) {
            testManager.setProgress(position)
    }

    /**
     * Mirrors hideOverflowMenu: isFavorite becomes true only on success, and a failure posts the
     * same bookmark error.
     */
    override fun reloadRevision() {
        disposables.add(favoriteManager.addFavorite(document).subscribe(
            {
                document.documentCallingContext.isFavorite = true
                analyticsDocument.onDocumentLoaded()
            },
            { throwable ->
                Arbor.e(throwable, "Failed to favorite document.")
                postError(
                    ErrorEvent(
                        getString(R.string.general_error_title),
                        getString(R.string.general_error_bookmark_failed_message),
                        throwable
                    )
                )
            }
        ))
    }

    /**
     * The title changes only when a test with a non-null name exists, while menu id 0 is pushed in
     * every case.
     */
    override fun hideProgress() {
        analyticsTest.onTestReset()
        testManager.test?.name?.let(titleManager::setTitle)
        menuManager.pushMenu(0)
    }

    override fun setPosition(position: Int) {
        documentReflowBus.post(ReflowEvent.OnTextSizeChanged(position))
    }

    /**
     * Follows the same title rule as hideProgress but pushes the open-book test menu.
     */
    override fun finishView() {
        testManager.test?.name?.let(titleManager::setTitle)
        menuManager.pushMenu(R.menu.menu_test_open_book)
    }

    /**
     * disposables.clear() releases every subscription added in attachView, refresh and the favorite
     * and document requests, so results arriving later are not delivered.
     */
    override fun refreshView() {
        super.refreshView()
        disposables.clear()
    }

    /**
     * Removes both the cached download entry and the file for every revision of the current
     * document; with no document set it returns without doing anything.
     */
    override fun onDocumentLoaded() {
        if (!isDownloaded()) return
        for (revision in document.revisions) {
            documentDownloadManager.delete(revision.getTag())
            documentDownloadManager.deleteFile(revision.getFileName())
        }
    }

    override fun observeStatus(): Observable<ReflowEvent> {
        return documentReflowBus.asObservable()
    }

    /**
     * Ends the reflow that showFavorite started with ReflowStarted.
     */
    override fun showShareDialog() {
        documentReflowBus.post(ReflowEvent.ReflowEnded)
    }

    /**
     * On success, document and its active revision are stored before DocumentLoaded is posted,
     * because that step's handler reads both. A failure posts a not-found error snapshot.
     */
    override fun showTitle(documentId: String) {
        disposables.add(documentManager.getDocument(documentId).subscribe(
            { result ->
                document = result
                currentDocumentRevision = result.activeRevision
                updateViewerState(result.activeRevision, DocumentLoadStep.DocumentLoaded)
                requireView().sendViewAction(
                    DocumentViewerParentView.DocumentViewerAction.InitDocumentViewer(
                        result
                    )
                )
            },
            { throwable ->
                Arbor.e(throwable)
                postError(
                    ErrorEvent(
                        getString(R.string.general_error_title),
                        getString(R.string.general_error_document_not_found_message),
                        throwable
                    )
                )
            }
        ))
    }

    /**
     * Publication revisions post RequirementsLoaded and all others post RequirementsOpened, before
     * openRevision switches to the new revision.
     */
    override fun setRevision(documentRevision: DocumentRevision) {
        when (documentRevision.status) {
            RevisionStatus.PUBLICATION -> requirementEventBus.post(DocumentRequirementEvent.RequirementsLoaded)
            else -> requirementEventBus.post(DocumentRequirementEvent.RequirementsOpened)
        }
        openRevision(documentRevision)
    }

    override fun refreshDocument() {
        menuManager.popMenu()
    }

    /**
     * The first playback event seen while mediaHasLoaded is false is not dispatched;
     * onDocumentClosed posts mediaHasLoaded true in its place. For example, with Pause then
     * Resume, Pause is consumed and Resume is dispatched once that snapshot has been delivered.
     */
    private fun onMediaPlaybackEvent(mediaPlaybackEvent: MediaPlaybackEvent) {
        if (!presenterState.mediaHasLoaded) {
            onDocumentClosed()
            return
        }
        dispatchMediaPlaybackEvent(mediaPlaybackEvent)
    }

    /**
     * queueRevisionDownload runs on the outgoing revision before the field is reassigned. When
     * deliveries arrive in order, the Init post gives the following RevisionChange a different
     * prior step, so onViewerStateChanged runs for it.
     */
    private fun openRevision(documentRevision: DocumentRevision) {
        queueRevisionDownload(currentDocumentRevision)
        currentDocumentRevision = documentRevision
        updateViewerState(currentDocumentRevision, DocumentLoadStep.RevisionChange)
    }

    /**
     * For publication revisions, requirements are set up when media first reports; the posted
     * snapshot marks media as loaded so that later events are dispatched.
     */
    private fun onDocumentClosed() {
        when (currentDocumentRevision.status) {
            RevisionStatus.PUBLICATION -> requireView().sendViewAction(DocumentViewerParentView.DocumentViewerAction.InitDocumentRequirements(
                document
            ))
            else -> Unit
        }
        documentViewerBus.post(presenterState.copy(
            mediaHasLoaded = true
        ))
    }

    /**
     * Any event other than these four is only logged at verbose level.
     */
    private fun dispatchMediaPlaybackEvent(mediaPlaybackEvent: MediaPlaybackEvent) {
        when (mediaPlaybackEvent) {
            MediaPlaybackEvent.MediaPlaybackEnd -> sendMediaPlaybackEnd()
            MediaPlaybackEvent.MediaPlaybackPause -> sendMediaPlaybackPause()
            MediaPlaybackEvent.MediaPlaybackFailure -> sendMediaPlaybackFailure()
            MediaPlaybackEvent.MediaPlaybackResume -> sendMediaPlaybackResume()
            else -> Arbor.v("Unhandled media event: $mediaPlaybackEvent")
        }
    }

    /**
     * Pause and End post RequirementsLoaded, while Resume and Failure post RequirementsOpened;
     * each does so only for PUBLICATION revisions.
     */
    private fun sendMediaPlaybackPause() {
        when (currentDocumentRevision.status) {
            RevisionStatus.PUBLICATION -> requirementEventBus.post(DocumentRequirementEvent.RequirementsLoaded)
            else -> Unit
        }
    }

    private fun sendMediaPlaybackResume() {
        when (currentDocumentRevision.status) {
            RevisionStatus.PUBLICATION -> requirementEventBus.post(DocumentRequirementEvent.RequirementsOpened)
            else -> Unit
        }
    }

    private fun sendMediaPlaybackFailure() {
        when (currentDocumentRevision.status) {
            RevisionStatus.PUBLICATION -> requirementEventBus.post(DocumentRequirementEvent.RequirementsOpened)
            else -> Unit
        }
    }

    private fun sendMediaPlaybackEnd() {
        when (currentDocumentRevision.status) {
            RevisionStatus.PUBLICATION -> requirementEventBus.post(DocumentRequirementEvent.RequirementsLoaded)
            else -> Unit
        }
    }

    /**
     * Clears only the cache entry under the revision's tag, not the file from getFileName as
     * onDocumentLoaded does, and resets the step to Init.
     */
    private fun queueRevisionDownload(documentRevision: DocumentRevision) {
        documentDownloadManager.delete(documentRevision.getTag())
        postViewerState(DocumentLoadStep.Init)
    }

    /**
     * Media revisions stream from a URL built with baseUrl. Other revisions point at a temp file
     * under cacheDir, given as a file: URI by File.toURI.
     */
    private fun getRevisionMediaUrl(documentRevision: DocumentRevision): String {
        return when {
            documentRevision.isMediaFormat() -> {
                documentRevision.getMediaUrl(baseUrl)
            }
            else -> documentRevision.getTempDocumentFile(cacheDir).toURI().toString()
        }
    }

    /**
     * Orders by baseComparator and breaks ties by revisionDate, newest first, because the
     * arguments are swapped. Dates 5 and 10 give compareValues(10, 5) = 1, so the date 5 revision
     * sorts after. compareValues ranks null below any value, so with the swap a null date sorts
     * last among ties.
     */
    private class RevisionDateOrderComparator(private val baseComparator: Comparator<DocumentRevision>) :
        Comparator<DocumentRevision> {

        override fun compare(o1: DocumentRevision, o2: DocumentRevision): Int {
            var baseCompare = baseComparator.compare(o1, o2)

            if (baseCompare == 0) {
                baseCompare = compareValues(o2.revisionDate, o1.revisionDate)
            }

            return baseCompare
        }
    }

    /**
     * Uses the same tie-break as RevisionDateOrderComparator and orders the selector built when
     * DocumentLoaded is reached.
     */
    private class RevisionDateComparator(private val baseComparator: Comparator<DocumentRevision>) :
        Comparator<DocumentRevision> {

        override fun compare(o1: DocumentRevision, o2: DocumentRevision): Int {
            var baseCompare = baseComparator.compare(o1, o2)

            if (baseCompare == 0) {
                baseCompare = compareValues(o2.revisionDate, o1.revisionDate)
            }

            return baseCompare
        }
    }

    /**
     * Forwards each gesture to the view captured at attach time as a HandleDocumentTouchEvent
     * action.
     */
    private class TouchEventConsumer(val view: DocumentViewerParentView) : Consumer<DocumentGestureEvent> {
        override fun accept(touchEvent: DocumentGestureEvent) {
            view.sendViewAction(DocumentViewerParentView.DocumentViewerAction.HandleDocumentTouchEvent(touchEvent))
        }
    }

    /**
     * Each logger only logs the throwable. Passing one as onError keeps a stream error away from
     * RxJava's global error handler, but that subscription still terminates.
     */
    companion object {
        private object TitleErrorLogger : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                Arbor.e(throwable)
            }
        }

        private object PageNumberErrorLogger : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                Arbor.e(throwable)
            }
        }

        private object DocumentViewerErrorLogger : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                Arbor.e(throwable)
            }
        }

        private object MediaPlaybackErrorLogger : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                Arbor.e(throwable)
            }
        }

        private object DocumentTouchErrorLogger : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                Arbor.e(throwable)
            }
        }
    }
}
