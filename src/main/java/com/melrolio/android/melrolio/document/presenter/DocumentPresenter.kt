/*
 * Drives a document-details screen by turning repository results and bus events into actions
 * posted on the DocumentManagementView. Attaching the view starts a browse-event subscription that
 * forwards folder selections and tag changes. All Rx subscriptions share one CompositeDisposable,
 * which refreshView clears. Saving patches the document, optionally zipped with archiving its
 * revisions, and on success broadcasts the new metadata before posting BackAction. Breadcrumbs
 * resolve to the last entry of the document's first trail, or to the site's root folder when that
 * trail is empty.
 */
package com.melrolio.android.melrolio.document.presenter

import com.melrolio.android.melrolio.events.EventBus
import com.melrolio.android.melrolio.browse.action.BrowseAction
import com.melrolio.android.melrolio.browse.action.DocumentEvent
import com.melrolio.android.melrolio.helpers.analytics.AnalyticsDocument
import com.melrolio.android.melrolio.encryption.FolderRepository
import com.melrolio.android.melrolio.encryption.SiteRepository
import com.melrolio.android.melrolio.api.document.DocumentRepository
import com.melrolio.android.melrolio.models.ccmp.document.Breadcrumb
import com.melrolio.android.melrolio.models.ccmp.document.BreadcrumbTrail
import com.melrolio.android.melrolio.models.ccmp.document.Document
import com.melrolio.android.melrolio.models.ccmp.document.DocumentPatch
import com.melrolio.android.melrolio.models.ccmp.folder.DocumentFolderPatch
import com.melrolio.android.melrolio.models.site.Site
import com.melrolio.android.melrolio.models.site.hasPublicDocumentFeature
import com.melrolio.android.melrolio.ui.mvp.BasePresenter
import com.melrolio.android.melrolio.ui.mvp.NoopInvocationHandler
import com.melrolio.android.melrolio.ui.view.document.DocumentManagementView
import com.melrolio.android.melrolio.ui.view.document.DocumentManagementView.ViewAction as DocumentDetailsAction
import io.reactivex.rxkotlin.zipWith
import com.toxicbakery.logging.Arbor
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import java.lang.reflect.Proxy

internal class DocumentPresenter(
        private val analyticsDocument: AnalyticsDocument,
        private val siteManager: SiteRepository,
        private val folderManager: FolderRepository,
        private val documentManager: DocumentRepository,
        private val browseEventBus: EventBus<BrowseAction>,
        private val documentEventBus: EventBus<DocumentEvent>,
        private val baseUrl: String,
        private val basePublicUrl: String
    ) : BasePresenter<DocumentManagementView>(), DocumentManagementPresenter {

    /**
     * Holds the browse subscription and every request started here; clearing it in refreshView
     * also stops browse events from reaching the view until attachView runs again.
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Each event becomes a Completable that posts one view action; any other BrowseAction
     * completes at once, so the stream keeps running.
     */
    private fun subscribeToBrowseEvents() = browseEventBus.asObservable().flatMapCompletable {
        when (it) {
            is BrowseAction.FolderSelectedForPatch -> openFolderCompletable(it)
            is BrowseAction.TagsChangedForDocument -> tagsCompletable(it)
            else -> Completable.complete()
        }
    }.subscribe()

    private fun showBreadcrumbTrail(list: List<Breadcrumb>) {
        // With no entries the folder comes from a root-folder request; otherwise a trail [A, B]
        // posts UpdateFolder(B.id, B.name, false) at once.
        if (list.isEmpty()) {
            loadRootFolder()
        } else {
            showBreadcrumb(list.last())
        }
    }

    private fun openFolderCompletable(folderSelectedForPatch: BrowseAction.FolderSelectedForPatch): Completable {
        // fromCallable defers the post until the merged browse stream subscribes, so one action is
        // sent per event.
        return Completable.fromCallable {
            view.postViewAction(
                DocumentDetailsAction.UpdateFolder(
                    folderSelectedForPatch.ccmpObject!!.id,
                    folderSelectedForPatch.ccmpObject!!.name,
                    false
                )
            )
        }
    }

    private fun tagsCompletable(tagsPatched: BrowseAction.TagsChangedForDocument): Completable {
        return Completable.fromCallable {
            view.postViewAction(DocumentDetailsAction.UpdateTagList(tagsPatched.tags))
        }
    }

    private fun showBreadcrumb(last: Breadcrumb) {
        // Passes false where loadRootFolder passes true, and both paths follow the folder update
        // with DismissAction.
        view.postViewAction(DocumentDetailsAction.UpdateFolder(last.id, last.name, false))
        view.postViewAction(DocumentDetailsAction.DismissAction)
    }

    private fun loadRootFolder() {
        // The work sits in doOnSuccess and doOnError, so subscribe gets empty handlers; the empty
        // error handler keeps an already logged failure away from RxJava's global error handler,
        // and the view is dismissed either way.
        disposables.add(
            folderManager.getSiteRootFolders()
                .doOnSuccess { folder ->
                    view.postViewAction(DocumentDetailsAction.UpdateFolder(folder.id, folder.name, true))
                    view.postViewAction(DocumentDetailsAction.DismissAction)
                }
                .doOnError {
                    Arbor.e(it, "Failed to load root folder")
                    view.postViewAction(DocumentDetailsAction.DismissAction)
                }
                .subscribe({ }, { })
        )
    }

    /**
     * Blocks the calling thread until siteManager.features emits its first value.
     */
    override fun isPublicDocumentAllowed() = siteManager.features.blockingFirst().hasPublicDocumentFeature

    override fun getPublicBaseUrl() = basePublicUrl

    override fun refreshView() {
        disposables.clear()
        super.refreshView()
    }

    override fun saveDocument(document: Document, folderId: String, archiveRevisions: Boolean) {
        // The patch always carries the target folderId plus the document's current name,
        // description, effective date and publication flags; nothing runs until the chosen Single
        // is subscribed below.
        val patchDocument = documentManager.patchDocument(
            id = document.id,
            patch = DocumentPatch(
                folder = DocumentFolderPatch(folderId),
                description = document.description,
                effectiveOn = document.effectiveOn,
                canDiscussPublication = document.canDiscussPublication,
                canViewPublicationComments = document.canViewPublicationComments,
                isPublic = document.isPublic,
                name = document.name
            )
        ).doOnSuccess {
            analyticsDocument.onDocumentDeleted()
        }.map { newDocument ->
            // Keep the calling context of the document that was edited
            newDocument.copy(documentCallingContext = document.documentCallingContext)
        }.doOnSuccess {
            // Posts the patched result with the calling context copied back.
            documentEventBus.post(DocumentEvent.DocumentMetadataChanged(it))
            // Posted after the metadata event, so the bus has the change before the view receives
            // BackAction.
            view.postViewAction(DocumentDetailsAction.BackAction)
        }

        // With archiveRevisions, zipWith subscribes to both the archive request and the patch and
        // emits a pair only when both succeed; a failure in either goes to the error handler
        // below.
        val single = if (archiveRevisions) {
            documentManager.archiveAllRevisions(document.id)
                .doOnSuccess { analyticsDocument.onDocumentDownloaded() }
                .zipWith(patchDocument)
        } else {
            patchDocument
        }

        disposables.add(
            single
                .subscribe(
                    LoggingSuccessConsumer,
                    {
                        // Failures are logged and answered with SaveAction.
                        Arbor.e(it, "Failed to save document")
                        view.postViewAction(DocumentDetailsAction.SaveAction)
                    }
                )
        )
    }

    /**
     * Typed as Consumer<Any> because the result is a Document or, when revisions are archived, a
     * zipped pair; it only logs, since view actions are posted in doOnSuccess.
     */
    private object LoggingSuccessConsumer : Consumer<Any> {
        override fun accept(t: Any) {
            Arbor.d("Successfully saved document")
        }
    }

    override fun getDocument(id: String) {
        disposables.add(
            documentManager.getDocument(id).subscribe({
                // A failed fetch posts CancelAction without logging the error.
                view.postViewAction(DocumentDetailsAction.NotifyDocumentFetched(it))
            }, {
                view.postViewAction(DocumentDetailsAction.CancelAction)
            })
        )
    }

    /**
     * Blocks until siteManager.site emits its first value.
     */
    override fun getSite(): Site = siteManager.site.blockingFirst()

    override fun attachView(view: DocumentManagementView) {
        super.attachView(view)
        // Each call adds one more browse subscription, and only the clear in refreshView removes
        // them.
        disposables.add(subscribeToBrowseEvents())
    }

    override fun getBaseUrl(): String = baseUrl

    override fun createView(): DocumentManagementView {
        // Builds a dynamic proxy implementing DocumentManagementView, with every call routed to
        // NoopInvocationHandler.
        return Proxy.newProxyInstance(
            DocumentManagementView::class.java.classLoader,
            arrayOf(DocumentManagementView::class.java),
            NoopInvocationHandler
        ) as DocumentManagementView
    }

    override fun setAnalyticsEnabled(enabled: Boolean) {
        analyticsDocument.setPublic(enabled)
    }

    override fun showBreadcrumbs(document: Document) {
        analyticsDocument.onDocumentEmailed()
        // Only the first trail is used; an empty breadcrumbs list falls back to a
        // default-constructed BreadcrumbTrail.
        document.breadcrumbs.firstOrNull().let { it ?: BreadcrumbTrail() }.trail.let {
            showBreadcrumbTrail(it)
        }
    }
}
